/*
 * Lays out Element components in a vertical BoxLayout and lets the user reorder them by dragging
 * each element's handle. Three parallel structures stay aligned by index: the element list, the
 * saved handle cursors and the panel's children. Every change therefore goes through add(Element),
 * remove(int) or removeAll, and the generic add overloads throw. A MouseHandler shared by all
 * handles treats a press on an unselected handle as selection only. A press on a selected handle
 * shows a painted snapshot on a glass pane, and each drag moves it and picks a drop slot that
 * paint draws as a line. Release then rebuilds the children in the new order.
 */
package jp.elvera.ui.component.deprecated;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.GhostGlassPane;
import jp.elvera.ui.component.NormalizeBlockPanel;

/**
 * The element container which can be reordered by user used with BoxLayout.
 */
@Deprecated
public class ReorderablePane extends JPanel
{
    /**
     * Elements in display order; entry i belongs with child component i and with entry i of
     * handleCursorList, which remove(int) relies on.
     */
    private final List<Element> elementList = new ArrayList<>();

    private final GhostGlassPane glassPane = new GhostGlassPane();

    /**
     * Each handle's cursor as it was before add set the grab cursor, put back when the element is
     * removed.
     */
    private final List<Cursor> handleCursorList = new ArrayList<>();

    /**
     * Drop line in this pane's coordinates, set while dragging and cleared on release; paint draws
     * it only when non-null.
     */
    private Rectangle2D.Float targetRect = null;

    /**
     * Serves both as the gap added to each cell height when hit-testing a drag and as the drop
     * line's thickness.
     */
    private static final int DROP_LINE_HEIGHT = 2;

    /**
     * Taken during field initialization, after the JPanel constructor has run; release puts it on
     * the glass pane.
     */
    private final Cursor defaultCursor = getCursor();

    private Cursor grabCursor;

    private Cursor grabbingCursor;

    private class ComponentHandler implements ComponentListener
    {
        @Override
        public void componentHidden(ComponentEvent e)
        {
        }

        @Override
        public void componentMoved(ComponentEvent e)
        {
        }

        /**
         * Caps each element's maximum height at its preferred height with unbounded width, so the
         * vertical BoxLayout stretches elements sideways but never taller when the pane grows.
         */
        @Override
        public void componentResized(ComponentEvent e)
        {
            for (Element element : elementList)
            {
                JComponent comp = element.getComponent();
                comp.setMaximumSize(new Dimension(Short.MAX_VALUE, comp.getPreferredSize().height));
            }
        }

        @Override
        public void componentShown(ComponentEvent e)
        {
        }
    }

    /**
     * Pairs the component shown in the pane with the handle that receives the mouse listeners and
     * grab cursor; selection state lives in the element, not in the pane.
     */
    public interface Element
    {
        JComponent getHandleComponent();

        JComponent getComponent();

        boolean isSelected();

        void setSelected(boolean selected);
    }

    /**
     * One instance is shared by all handles, so its fields describe the single press, drag and
     * release gesture in progress; the event source tells which element's handle was pressed.
     */
    private class MouseHandler implements MouseInputListener
    {
        // flag to start drag event
        private boolean dragStarted;

        /**
         * Last pointer position in the pressed handle's coordinates; each drag step moves the
         * snapshot by the difference from it.
         */
        private Point mouseOffset;

        /**
         * Insertion slot from 0 to the element count, meaning before that element; the count
         * itself means after the last.
         */
        private int targetIndex;

        private int sourceIndex;

        /**
         * Glass pane cursor from before the grabbing cursor was set.
         */
        private Cursor glassPaneDefaultCursor;

        private int dragStartIndex;

        public MouseHandler()
        {
            dragStarted = false;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }

        /**
         * Works in two passes. The first selects an unselected handle's element and stops, or
         * marks a drag for an already selected one; only then does the second pass build the
         * snapshot. Example: pressing an unselected handle once selects it, and pressing it again
         * starts the drag.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            int n = elementList.size();
            for (int i = 0; i < n; i++)
            {
                Element element = elementList.get(i);
                JComponent component = (JComponent) e.getComponent();

                if (component.equals(element.getHandleComponent()))
                {
                    if (!element.isSelected())
                    {
                        element.setSelected(true);
                        dragStartIndex = i;
                        return;
                    }
                    dragStarted = true;
                }
            }

            int count = elementList.size();
            for (int i = 0; i < count; i++)
            {
                Element item = elementList.get(i);
                JComponent handle = (JComponent) e.getComponent();

                if (handle.equals(item.getHandleComponent()))
                {
                    // the pressed handle belongs to this element

                    // set and display the glass pane
                    if (handle.getRootPane() != null)
                    {
                        // The shared glass pane is installed on whichever root pane holds the
                        // handle at press time.
                        handle.getRootPane().setGlassPane(glassPane);
                        glassPaneDefaultCursor = glassPane.getCursor();
                        glassPane.setCursor(grabbingCursor);
                    }

                    // The element's whole component, not only its handle, is painted into an image
                    // with an alpha channel that the glass pane draws as the moving snapshot.
                    JComponent comp = item.getComponent();
                    // get drawn image of the component
                    BufferedImage image = new BufferedImage(comp.getWidth(),
                                                            comp.getHeight(),
                                                            BufferedImage.TYPE_INT_ARGB);
                    Graphics gfx = image.getGraphics();
                    comp.paint(gfx);
                    gfx.dispose();

                    glassPane.setVisible(true);
                    // Screen coordinates are converted into the glass pane's space so the snapshot
                    // starts exactly over the real component.
                    Point p = comp.getLocationOnScreen();
                    SwingUtilities.convertPointFromScreen(p, glassPane);
                    glassPane.setPoint(p);
                    glassPane.setImage(image);
                    glassPane.repaint();

                    mouseOffset = e.getPoint();
                    // The drop slot starts at the source, which release treats as no move.
                    sourceIndex = i;
                    targetIndex = i;
                    break;
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            // The snapshot and drop line are cleared on every release, even when no drag began.
            glassPane.setCursor(defaultCursor);
            glassPane.setImage(null);
            glassPane.setVisible(false);
            mouseOffset = null;
            targetRect = null;
            // A press that only selected its handle started no drag, and the indices are still
            // those of the last drag, so nothing moves.
            if (!dragStarted)
                return;
            // The next press starts a drag only if it is on an already selected handle.
            dragStarted = false;

            // Slots sourceIndex and sourceIndex + 1 both sit next to the dragged element, so
            // dropping there changes nothing.
            if (sourceIndex != targetIndex)
            {
                if (sourceIndex + 1 != targetIndex)
                {
                    // Removing the source first shifts later elements down by one, hence
                    // targetIndex - 1 when moving forward. Example: with four elements, source 0
                    // and target 3, removal leaves three, and inserting at 2 puts the element just
                    // before the old fourth one, which stays last.
                    List<Element> backupItems = new ArrayList<>(elementList);
                    Element item = backupItems.remove(sourceIndex);
                    if (sourceIndex < targetIndex)
                        backupItems.add(targetIndex - 1, item);
                    else
                        backupItems.add(targetIndex, item);

                    // Rebuilding through removeAll and add keeps the three structures aligned.
                    // removeAll restores each handle's saved cursor before add records it again,
                    // so the saved cursor stays the one from before the pane.
                    removeAll();
                    for (Element element : backupItems)
                        add(element);

                    glassPane.setCursor(glassPaneDefaultCursor);
                }
            }
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // Drags that follow a selecting press return here without moving anything.
            if (!dragStarted)
            {
                int n = elementList.size();
                for (int i = 0; i < n; i++)
                {
                    Element element = elementList.get(i);
                    JComponent component = (JComponent) e.getComponent();

                    if (component.equals(element.getHandleComponent()))
                    {
                        if (element.isSelected())
                        {

                        }
                    }
                }
                return;
            }

            // process the dragging Move
            Point currentOffset = e.getPoint();

            // Moving the snapshot by deltas keeps the grab point under the pointer instead of
            // snapping the snapshot's corner to it.
            int dx = currentOffset.x - mouseOffset.x;
            int dy = currentOffset.y - mouseOffset.y;
            Point p = glassPane.getPoint();
            p.x += dx;
            p.y += dy;
            glassPane.setPoint(p);
            glassPane.repaint();
            mouseOffset = currentOffset;

            // estimate drop target
            int lineWidth = getWidth();
            // Hit-testing walks a running height that starts at one line height, and each cell
            // counts its component height plus one line height. Example: three components 20 high
            // give cells of 22. A pointer at y 10 is in the first top half (up to 13) and targets
            // 0, y 20 targets 1, y 50 targets 2, and y 60 passes every cell and targets 3.
            float totalHeight = DROP_LINE_HEIGHT;
            Point p1 = e.getLocationOnScreen();
            // The pointer is measured in this pane's space because the listener's source is the
            // handle.
            SwingUtilities.convertPointFromScreen(p1, ReorderablePane.this);
            targetIndex = 0;
            int n = elementList.size();
            for (int i = 0; i < n; i++)
            {
                JComponent comp = elementList.get(i).getComponent();
                int cellHeight = comp.getHeight() + DROP_LINE_HEIGHT;

                if (p1.y <= totalHeight + cellHeight / 2.0)
                {
                    // top half of target component
                    Rectangle r = comp.getBounds();
                    targetRect = new Rectangle2D.Float(0, r.y, lineWidth, DROP_LINE_HEIGHT);
                    targetIndex = i;
                    return;
                }
                if (p1.y <= totalHeight + cellHeight)
                {
                    // The last element's bottom half falls through to the after-the-end slot
                    // below.
                    if (i < n - 1)
                    {
                        // bottom half of target element
                        Rectangle r = elementList.get(i + 1).getComponent().getBounds();
                        targetRect = new Rectangle2D.Float(0, r.y, lineWidth, DROP_LINE_HEIGHT);
                        targetIndex = i + 1;
                        return;
                    }
                }
                totalHeight += cellHeight;
            }
            // The line is drawn inside the bottom edge of the last child, and the slot past the
            // end appends the element.
            Rectangle r = getComponent(getComponentCount() - 1).getBounds();
            targetRect = new Rectangle2D.Float(0, r.y + r.height - DROP_LINE_HEIGHT, lineWidth, DROP_LINE_HEIGHT);
            targetIndex = elementList.size();
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
        }
    }
    private final MouseInputListener mouseHandler = new MouseHandler();

    /**
     * Create a new {@code ReorderablePane}.
     */
    public ReorderablePane()
    {
        super();
        initialize();
    }

    /**
     * Create a new {@code ReorderablePane} with the specified buffering strategy.
     */
    public ReorderablePane(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        initialize();
    }

    /**
     * Create a new {@code ReorderablePane} with the specified layout and buffering strategy.
     * {@code ReorderablePane} only supports the BoxLayout layout manager.
     */
    public ReorderablePane(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        initialize();
    }

    /**
     * Create a new {@code ReorderablePane} with the specified layout
     * manager and the default buffering strategy.
     */
    public ReorderablePane(LayoutManager layout)
    {
        super(layout);
        initialize();
    }

    @Override
    public void setLayout(LayoutManager mgr)
    {
        if (mgr instanceof BoxLayout)
            super.setLayout(mgr);
    }

    @Override
    public Component add(Component comp, int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Component comp, Object constraints, int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Component comp, Object constraints)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Component add(Component comp)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Component add(String name, Component comp)
    {
        throw new UnsupportedOperationException();
    }

    public void add(Element element)
    {
        elementList.add(element);
        JComponent handle = element.getHandleComponent();
        // The handle's own cursor is saved before the grab cursor replaces it, at the same index
        // the element gets.
        handleCursorList.add(handle.getCursor());
        handle.addMouseListener(mouseHandler);
        handle.addMouseMotionListener(mouseHandler);
        handle.setCursor(grabCursor);

        // JPanel's add appends through the container methods without reaching the throwing
        // overrides, so the child index equals the element's list index.
        super.add(element.getComponent());
    }

    @Override
    public void remove(Component comp)
    {
        // The inherited method removes by index through remove(int) below, which keeps the lists
        // aligned; a new parent calls it when the element's component is added to it.
        super.remove(comp);
    }

    @Override
    public void remove(int index)
    {
        // The element and its saved cursor are taken from the same index as the child, which holds
        // as long as every element came in through add(Element).
        Element item = elementList.remove(index);
        JComponent handle = item.getHandleComponent();
        handle.setCursor(handleCursorList.remove(index));
        handle.removeMouseListener(mouseHandler);
        handle.removeMouseMotionListener(mouseHandler);
        super.remove(index);
    }

    @Override
    public void removeAll()
    {
        // Handles are restored and detached before the lists are cleared, while their saved
        // cursors are still available.
        int n = elementList.size();
        for (int i = 0; i < n; i++)
        {
            JComponent handle = elementList.get(i).getHandleComponent();
            handle.setCursor(handleCursorList.get(i));
            handle.removeMouseListener(mouseHandler);
            handle.removeMouseMotionListener(mouseHandler);
        }
        elementList.clear();
        handleCursorList.clear();

        super.removeAll();
    }

    @Override
    public void paint(Graphics g)
    {
        // The line is painted after the children so it lies on top of them.
        super.paint(g);
        if (targetRect == null)
            return;

        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(UIManager.getColor("List.dropLineColor"));
        g2.fill(targetRect);
    }

    public Element[] getElements()
    {
        // Returns a new array, so changing it does not reorder the pane.
        return elementList.toArray(new Element[]{});
    }

    public void clearSelection()
    {
        for (Element element : elementList)
            element.setSelected(false);
    }

    public int[] getSelectedIndices()
    {
        // Indices come out in ascending order, read from each element's own selected state.
        List<Integer> indexList = new ArrayList<>();
        int n = elementList.size();
        for (int i = 0; i < n; i++)
        {
            if (elementList.get(i).isSelected())
                indexList.add(i);
        }
        int[] indices = new int[indexList.size()];
        int indexCount = indexList.size();
        for (int i = 0; i < indexCount; i++)
            indices[i] = indexList.get(i);
        return indices;
    }

    public void setSelectedIndices(int[] indices)
    {
        // Selection is cleared first, so the result holds only the given indices. Indices at or
        // past the element count are skipped, while a negative one makes get throw after the
        // clearing.
        clearSelection();
        int size = elementList.size();
        for (int i : indices)
        {
            if (i < size)
                elementList.get(i).setSelected(true);
        }
    }

    /**
     * Any layout passed to a constructor is overridden here: setLayout ignores managers that are
     * not BoxLayout, and this vertical BoxLayout replaces the rest.
     */
    private void initialize()
    {
        setBackground(Color.WHITE);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        ComponentUtilities.installDefaults();
        // The cursors are read once, so a later UIManager change does not reach this pane; a
        // missing key leaves them null.
        grabCursor = (Cursor) UIManager.get("subio.grabCursor");
        grabbingCursor = (Cursor) UIManager.get("subio.grabbingCursor");

        addComponentListener(new ComponentHandler());
    }

    /**
     * Demonstration window: three elements in a scroll pane surrounded by empty panels. A failed
     * look-and-feel switch only prints its trace, and the default look and feel stays.
     */
    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());
                ReorderablePane pane = new ReorderablePane();
                frame.add(new JPanel(), BorderLayout.NORTH);
                frame.add(new JPanel(), BorderLayout.WEST);
                frame.add(new JPanel(), BorderLayout.SOUTH);
                frame.add(new JPanel(), BorderLayout.EAST);
                frame.add(new JScrollPane(pane));

                JPanel panel1 = new JPanel(new BorderLayout());
                panel1.add(new JLabel("Cutoff:"), BorderLayout.CENTER);
                panel1.add(new JTextField("1"), BorderLayout.EAST);
                panel1.setOpaque(false);
                pane.add((Element) new NormalizeBlockPanel("Okinawa", panel1));

                JPanel panel2 = new JPanel(new BorderLayout());
                panel2.add(new JCheckBox("Use only selected"), BorderLayout.CENTER);
                panel2.setOpaque(false);
                pane.add((Element) new NormalizeBlockPanel("Singapore", panel2));

                JPanel panel3 = new JPanel(new BorderLayout());
                panel3.add(new JCheckBox("Use only selected"), BorderLayout.CENTER);
                panel3.setOpaque(false);
                pane.add((Element) new NormalizeBlockPanel("Barcelona", panel3));

                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
