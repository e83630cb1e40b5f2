package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import jp.elvera.framework.ui.effect.ZoomEffect;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * An expandable and collapsable panel.
 */
public class HorizontalDisclosurePane extends JComponent implements DisclosurePane {
    /** Serial Version UID */
	private static final long serialVersionUID = 2306191247745053037L;

	/** a solid colour or a tileable patter to fit the background */
    protected java.awt.Image trackImage;

    /** the view displayed when the pane is expanded */
    protected JComponent view;

    /** the button which toggles the disclosure state */
    protected final JToggleButton button;

    /** the panel which contains the view */
    protected final JPanel mainPanel;

    /** defines the expanded/collapsed state */
    private boolean expanded = true;

    /** the collapse effect */
    protected ZoomEffect collapseEffect;

    /** the expand effect */
    protected ZoomEffect expandEffect;

    /**
     * The button sits at NORTH of this panel so it stays at the top of the west column whatever
     * the pane's height.
     */
    final JPanel 	buttonPanel;

    /**
     * Constructor.
     * @param buttonImage1 the expanded image
     * @param buttonImage2 the collapsed image
     * @param trackImage the background image
     * @param background not used
     * @param view the view contained by the pane
     */
    public HorizontalDisclosurePane(java.awt.Image buttonImage1, java.awt.Image buttonImage2, java.awt.Image trackImage, java.awt.Color background, final JComponent view) {
        this.setLayout(new BorderLayout());
        this.setTrackImage(trackImage);

        //create the button
        buttonPanel = new JPanel( new BorderLayout() );
        // Not opaque, so the track image tiled in paintComponent shows through behind the button.
        buttonPanel.setOpaque(false);
        this.add(buttonPanel, BorderLayout.WEST);
        button = new JToggleButton();
        buttonPanel.add(button, BorderLayout.NORTH);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setMargin(new Insets(0,0,0,0));
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The plain icon shows the collapsed state and the selected icon the expanded one; the
        // button starts selected to match expanded = true.
        button.setIcon(new ImageIcon(buttonImage2));
        button.setSelectedIcon(new ImageIcon(buttonImage1));
        // The pressed icon starts as the expanded image; collapse and expand repoint it to the
        // icon of the new state.
        button.setPressedIcon(button.getSelectedIcon());
        button.setSelected(true);

        //create the panel which contains the view
        mainPanel = new JPanel(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        // 10 pixels of padding around the view; setInnerBorder replaces this border.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        //set the view
        this.setView(view);

        //handle button actions
        button.addActionListener(new HorizontalDisclosureButtonListener( this ) );
    }
    /**
     * Collapse the disclosure pane.
     */
    public void collapse() {
        // Ignored while either effect runs, so repeated clicks cannot start overlapping
        // animations.
        if(isAnimating()) return;
        expanded = false;
        // Button state and pressed icon are updated before the animation so they follow the new
        // state at once.
        button.setSelected(expanded);
        button.setPressedIcon(
        	    expanded ? button.getSelectedIcon() : button.getIcon());

        // The target size has width 0 and keeps the preferred height, so the view closes only
        // horizontally.
        collapseEffect = new ZoomEffect(mainPanel, new Dimension(0, mainPanel.getPreferredSize().height));
        collapseEffect.addEffectListener(new HorizontalCollapseEffectListener( this ) );
        collapseEffect.start();
    }

    /**
     * Expand the disclosure pane.
     */
    public void expand() {
        if(isAnimating()) return;
        expanded = true;
        button.setSelected(expanded);
        button.setPressedIcon(
        		expanded ? button.getSelectedIcon() : button.getIcon());

        // Starts from 0 x 0 and ends at the panel's preferred size.
        expandEffect = new ZoomEffect(mainPanel, new Dimension(0, 0), mainPanel.getPreferredSize());
        expandEffect.addEffectListener(new HorizontalExpandEffectListener( this ));
        expandEffect.start();
    }

    /**
     * Toggle the expanded-collapsed state.
     */
    public void toggle() {
        if(isAnimating()) return;
        if(expanded) {
            collapse();
        }
        else{
            expand();
        }
    }

    /**
     * Test if the panel is animation (not expanded/collapsed). The user cannot initiate actions while the panel is animating.
     * @return true if the panel is animating, otherwise false.
     */
    private boolean isAnimating() {
        // Both effects are null until the first collapse or expand.
        return (expandEffect!=null && expandEffect.isRunning()) || (collapseEffect!=null && collapseEffect.isRunning());
    }

    /**
     * Test if the disclosure is expanded.
     * @return true if expanded, otherwise false.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Add a disclosure listener.
     * @param listener the listener
     */
    public void addDisclosureListener(DisclosureListener listener) {
        // Uses the listener list inherited from JComponent.
        listenerList.add( DisclosureListener.class, listener );
    }

    /**
     * Remove a disclosure listener.
     * @param listener the listener
     */
    public void removeDisclosureListener(DisclosureListener listener) {
        listenerList.remove( DisclosureListener.class, listener );
    }
    /**
     * @return image of the track
     */
    public java.awt.Image getTrackImage() {
        return trackImage;
    }

    /**
     * @param trackImage the track image
     */
    public void setTrackImage(java.awt.Image trackImage) {
        this.trackImage = trackImage;
    }

    /**
     * @return the background colour of the panel containing the view
     */
    public java.awt.Color getBackgroundColor() {
        return mainPanel.getBackground();
    }

    /**
     * @param newval the background colour of the panel containing the view
     */
    public void setBackgroundColor(java.awt.Color newval) {
        mainPanel.setBackground(newval);
    }

    /**
     * @return the view displayed by this panel
     */
    public JComponent getView() {
        return view;
    }

    /**
     * Show the given view in the disclosure panel.
     * @param newval the view to be displayed (cannot be null)
     */
    public void setView(JComponent newval) {
        // A null view is rejected before anything is added to the panel.
        if(newval==null) throw new IllegalArgumentException("view must be non null");
        this.view = newval;
        mainPanel.add(this.view, BorderLayout.CENTER);
    }

    protected void paintComponent(java.awt.Graphics g) {
    	// Without a track image nothing is painted here, not even a background.
    	if (trackImage == null) return;

        // tile the track image behind the button column
        int tw = trackImage.getWidth(null);
        int th = trackImage.getHeight(null);

        // TexturePaint needs a BufferedImage, so the track image is first drawn into one.
        BufferedImage bi =
        		new BufferedImage(tw, th, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics biG = bi.getGraphics();
        biG.drawImage(trackImage, 0, 0, null);
        biG.dispose();

        // The anchor's right edge lines up with the button's right edge. With a 20 px button and
        // an 8 px tile, x = 12.
        Rectangle    r = new Rectangle(button.getWidth() - tw, 0, tw, th);
        java.awt.TexturePaint imgPaint = new java.awt.TexturePaint(bi, r);

        java.awt.Graphics2D g2 = (java.awt.Graphics2D)g;
        g2.setPaint(imgPaint);
        // Fills a strip one tile wide from the anchor down the full height; in the example, x 12
        // to 20.
        g2.fillRect(r.x, r.y, r.width, getHeight());
    }


	public void setInnerBorder(Border border) {
		mainPanel.setBorder(border);
	}
    public static void main(String[] args) {
        // Starts on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new HorizontalDisclosurePaneDemo( ) );
    }
}
