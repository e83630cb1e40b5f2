/*
 * Lays out the setup tab as a Swing panel. A SetupPreviewPanel fills the center, and a
 * ProcessControllerPanel that is given that preview panel sits on the right edge.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * パラメータ編集パネル
 *
 */
public class SetupTabPanel extends JPanel {

    /**
     * 直列化 ID
     */
    private static final long serialVersionUID = 8399711631287266149L;
    private SetupPreviewPanel setupPreviewPanel;
    private ProcessControllerPanel processControllerPanel;

    /**
     * デフォルトコンストラクタ
     */
    public SetupTabPanel() {
        initialize();
    }

    private void initialize() {
        try {
            // 150 px is only the preferred height; the BorderLayout stretches the center into
            // whatever space the parent provides.
            setPreferredSize(new Dimension(600, 150));
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);

            JPanel spacePanel = new JPanel();
            spacePanel.setPreferredSize(new Dimension(5, 5));
            this.add(spacePanel);

            setupPreviewPanel = new SetupPreviewPanel();
            this.add(setupPreviewPanel, BorderLayout.CENTER);
            
            
            JPanel rightPanel = new JPanel();
            BorderLayout rightLayout = new BorderLayout();
            rightPanel.setLayout(rightLayout);
            // The controller receives the preview panel, so the preview has to be created before
            // this point.
            processControllerPanel = new ProcessControllerPanel(setupPreviewPanel);
            // Adds a 4 px gap on the left side only, separating the controls from the preview.
            processControllerPanel.setBorder(new EmptyBorder(0,4,0,0));
            rightPanel.add(processControllerPanel, BorderLayout.CENTER);
            this.add(processControllerPanel, BorderLayout.EAST);
        } catch (Exception ex) {
            // A failure while building components is printed and not rethrown, so the constructor
            // still returns.
            ex.printStackTrace();
        }
    }

    /**
     * テスト用メインメソッド
     * @param args
     */
    public static void main(String[] args) {
        try {
            UIManager.getInstalledLookAndFeels();
            // Switches to the platform look and feel before any component is created, so the panel
            // is drawn with it; if the switch fails, the stack trace is printed and the default
            // look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame();
        frame.getContentPane().add(new SetupTabPanel());
        // DISPOSE_ON_CLOSE releases the window when it is closed, without calling System.exit.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
