/*
 * Builds the analysis tab: a fixed toolbar on top, and below it a split pane whose left side holds
 * the chart view plus a collapsible item list and whose right side holds a lower tabbed pane. The
 * constructor does all of the assembly through initialize. The chart area is the container owned
 * by the toolbar, so the toolbar is created before the upper panel is filled. The lower tabbed
 * pane is stored in the platform's component map, keyed by its class name. A main method shows the
 * pane alone in an 800 by 600 frame, with the system look and feel and every UI font switched to
 * the menu font's family.
 */
package jp.elvera.ui.analysis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.ui.component.IconFrame;

/**
 * Analysis Tab Pane.
 * 
 * 
 */
public class AnalysisTabPane extends JPanel {
    
    /** Graph ツールバー. */
    private AnalysisGraphToolBar analysisToolBar;
    
    /** SplitPane. */
    private SplitPane splitPane;
    
    /** graphic panel. */
    private JPanel graphicPanel;
    
    /** Lower tabbed pane. */
    private JTabbedPane lowerTabbedPane;
    
    /** Analysis item list panel. */
    private AnalysisItemListPanel analysisItemListPanel;
    
    /** Divider initial position. */
    private static final int DIVIDER_INITIAL_POSITION = 300;
    
    /**
     * Expand Pane Width.
     */
    private static final int EXPAND_PANE_WIDTH = 201;
    
    
    /**
     * Constructor.
     */
    public AnalysisTabPane() {
        initialize();
    }
    
    /**
     * initialize.
     * 
     * レイアウト構造について
     * 
     * JSplitPane
     * LeftComponent:親
     *   UpperPanel(BorderLayout) UpperPanel
     *      Center: Graphic panel(JComponent)
     *      East:   HorizontalDisclosurePane
     *                JScrollPane JComponent
     *                  Analysis contents list panel
     * Right：AnalysisLowerTabbedPane
     */
    private void initialize() {
        
        BorderLayout thisLayout = new BorderLayout();
        setLayout(thisLayout);
        setBorder(BorderFactory.createEmptyBorder());
           
        analysisToolBar = new AnalysisGraphToolBar();
        add(analysisToolBar, BorderLayout.NORTH);
        analysisToolBar.setFloatable(false);
        analysisToolBar.setFocusable(false);
        
        splitPane = new SplitPane();
        splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The divider starts 300 pixels from the left edge, which sets the initial width of the
        // chart area.
        splitPane.setDividerLocation(DIVIDER_INITIAL_POSITION);
        add(splitPane, BorderLayout.CENTER);
        // Zero minimum sizes let the divider move fully to either edge; the same is done for
        // upperPanel and lowerTabbedPane, which replace these components further down.
        splitPane.getTopComponent().setMinimumSize(new Dimension(0, 0));
        splitPane.getBottomComponent().setMinimumSize(new Dimension(0, 0));
        
        JPanel upperPanel = new JPanel();
        upperPanel.setBackground(Color.white);
        upperPanel.setMinimumSize(new Dimension(0, 0));
        upperPanel.setLayout(new BorderLayout());
        
        // The field is typed as JTabbedPane, but the instance is an AnalysisLowerTabbedPane, so
        // the map key below is that concrete class name.
        lowerTabbedPane = new AnalysisLowerTabbedPane();
        lowerTabbedPane.setMinimumSize(new Dimension(0, 0));
        splitPane.setRightComponent(lowerTabbedPane);
        
        SubioPlatform platform = SubioPlatform.getInstance();
        ComponentMap componentMap = platform.getComponentMap();
        componentMap.put(lowerTabbedPane.getClass().getName(),
                         lowerTabbedPane);
        
        // The chart area is not created here; it is the toolbar's own view container, placed in
        // the center so it takes all space not used by the east pane.
        graphicPanel = analysisToolBar.getViewContainer();
        upperPanel.add(graphicPanel,
                BorderLayout.CENTER);
        
        // Called only after the toolbar's container has been added to the upper panel.
        analysisToolBar.selectPremierChart();
        
        JScrollPane itemListScrollPane = new JScrollPane();
        analysisItemListPanel = new AnalysisItemListPanel();
        // Only the width is fixed, at 201 pixels; the scroll pane's own preferred height is kept,
        // because the EAST slot of BorderLayout uses preferred width and stretches the height.
        itemListScrollPane.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH, itemListScrollPane.getPreferredSize().height));
        itemListScrollPane.setViewportView(analysisItemListPanel);
        itemListScrollPane.setOpaque(true);
        
        // マウスホイールによるスクロールに対応
         FrameworkComponentUtilities.updateScrollBarUnitIncrement(itemListScrollPane);
        
        // The track image is found through HorizontalDisclosurePane's class loader, and the two
        // state images through the framework helper; all three come from the classpath icons
        // folder.
        ImageIcon track = new ImageIcon(HorizontalDisclosurePane.class.getClassLoader().getResource("icons/tab_actions_bar.png"));  
        Image openStateImage = FrameworkComponentUtilities.createImage("icons/tab_actions_opened.png");
        Image closedStateImage = 
               FrameworkComponentUtilities.createImage("icons/tab_actions_closed.png");
        HorizontalDisclosurePane pane = new HorizontalDisclosurePane(openStateImage,closedStateImage ,track.getImage(), new Color(231, 209, 209), itemListScrollPane);  
        // Starts collapsed, so the item list is hidden until the user opens it.
        pane.collapse();
        upperPanel.add(pane, BorderLayout.EAST);  
        // The upper panel is set as the left component only once it is fully built.
        splitPane.setLeftComponent(upperPanel);
    }

    /**
     * Main.
     * 
     * @param args arg
     */
    public static  void main(final String[] args) {
        // The whole setup runs on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.getInstalledLookAndFeels();
                // If the system look and feel can't be set, the stack trace is printed and the
                // default look and feel stays in place.
                UIManager.setLookAndFeel(UIManager .getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            Font f = UIManager.getFont("Menu.font");
            
            
            // Walks every UIManager default and replaces each Font value with one in the menu
            // font's family, keeping that entry's own style and size; for example, a bold 12-point
            // font stays bold and 12 point.
            Enumeration<Object> enumeration = UIManager.getDefaults().keys();
            while (enumeration.hasMoreElements()) {
                Object key  = enumeration.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof Font) {
                    Font value2 = (Font) value;
                    UIManager.put(key, new Font(f.getName(),value2.getStyle(),value2.getSize()));
                }
            }
            
            
            JFrame frame = new IconFrame();
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            Container container = frame.getContentPane();
            container.setLayout(new BorderLayout());
            AnalysisTabPane tabbedPane = new AnalysisTabPane();
            container.add(tabbedPane, BorderLayout.CENTER);
            // The preferred size is set before pack, so pack sizes the frame to 800 by 600.
            frame.setPreferredSize(new Dimension(800, 600));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

}
