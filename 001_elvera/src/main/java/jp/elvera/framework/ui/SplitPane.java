/*
 * A vertically split pane with continuous layout, a custom UI and a 16-pixel divider. The
 * no-argument constructor fills both halves with buttons labelled from UIManager strings. main
 * opens a demo frame whose Down and Up buttons drive the divider through listener objects that are
 * given this pane.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * 上下に分割するスプリットペインです。
 */
public class SplitPane extends JSplitPane {

    private static final long serialVersionUID = -4042116444306679229L;

    /**
     * インスタンスを構築します。
     *
     * @param upperComponent
     * @param lowerComponent
     */
    public SplitPane(final Component upperComponent, final Component lowerComponent) {
        // VERTICAL_SPLIT puts the first component on top. Continuous layout redraws both halves
        // while the divider is being dragged.
        super(javax.swing.JSplitPane.VERTICAL_SPLIT, true, upperComponent, lowerComponent);

        // This replaces the UI that the superclass constructor installed. A later updateUI call,
        // for example after a look-and-feel change, puts back the look-and-feel's own split pane
        // UI.
        setUI(new CustomSplitPaneUI());
        setDividerSize(16);
    }

    /**
     * ボタンを上下に配置したインスタンスを構築します。
     */
    public SplitPane() {

        // If a UIManager string is missing, the button is created with no label.
        this(new JButton(UIManager.getString("SplitPane.leftButtonText")), new JButton(UIManager
                .getString("SplitPane.rightButtonText")));

    }

    /**
     * 動作確認用のサンプルを起動します。
     *
     * @param args
     */
    public static void main(final String[] args) {
        JFrame frame = new JFrame("Divider Sample");
        frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 600);
        frame.getContentPane().setLayout(new BorderLayout());
        JSplitPane splitPane = new SplitPane();

        frame.getContentPane().add(splitPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        frame.getContentPane().add(buttonPanel, BorderLayout.NORTH);

        // Zero minimum sizes let the divider move all the way to either edge.
        splitPane.getTopComponent().setMinimumSize(new Dimension(0, 0));
        splitPane.getBottomComponent().setMinimumSize(new Dimension(0, 0));

        JButton button = new JButton("Down");
        buttonPanel.add(button);
        JButton upButton = new JButton("Up");
        buttonPanel.add(upButton);
        button.addActionListener(new DownButtonListener(splitPane));
        upButton.addActionListener(new UpButtonListener(splitPane));

        frame.setVisible(true);
    }
}
