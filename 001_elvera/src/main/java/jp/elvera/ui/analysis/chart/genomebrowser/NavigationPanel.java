/*
 * Provides a small control pad of four icon-only buttons that change the chromosome range held in
 * the shared ChromSelectionModel singleton. Holding the left mouse button on the up or down button
 * starts a repeating Swing timer. Its handler shifts the selected range by a twentieth of its span
 * on each tick, until release or pointer exit stops it. The zoom buttons rescale the range around
 * its center by ZOOM_FACTOR on each click. Starting a pan and zooming both stop any running pan
 * first, so at most one timer is active and the going flags match it. Every action writes a new
 * ChromPosition into the model.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * 表示範囲の移動／拡大縮小を行うコンポーネントです。
 * <p>
 * {@code NavigationPanel}は進行方向に表示範囲を移動あるいは表示範囲を拡大縮小するボタンを保持します。
 */
@SuppressWarnings("serial")
class NavigationPanel extends JPanel {

    /**
     * {@code Timer} のディレイ時間[ms]。
     */
    private static final int TIMER_DELAY = 100;

    /**
     * 拡大率。
     */
    static final int ZOOM_FACTOR = 3;

    /**
     * {@code Logger}。
     */
    private static final Logger LOGGER = Logger.getLogger(NavigationPanel.class.getName());

    /**
     * 上方向にパンするための {@code JButton}。
     */
    private final JButton goUpButton;

    /**
     * 下方向にパンするための {@code JButton}。
     */
    private final JButton goDownButton;

    /**
     * ズームアウトするための {@code JButton}。
     */
    private final JButton zoomOutButton;

    /**
     * ズームインするための {@code JButton}。
     */
    private final JButton zoomInButton;

    /**
     * 上方向にパンするための {@code Timer}。
     */
    private Timer goUpTimer;

    /**
     * 下方向にパンするための {@code Timer}。
     */
    private Timer goDownTimer;

    /**
     * 上方向にパンしているかのフラグ。
     */
    private boolean goingUp;

    /**
     * 下方向にパンしているかのフラグ。
     */
    private boolean goingDown;

    /**
     * {@code NavigationPanel} を構築します。
     */
    public NavigationPanel() {
        // Transparent, so the parent shows through around the icons.
        setOpaque(false);
        // Each button shows the icon keyed as its Disabled variant at rest and swaps to the plain
        // icon on rollover and press, so the icon lights up only under the pointer.
        goUpButton = new JButton(UIManager.getIcon("subio.genomeViewUpDisabledIcon"));
        goUpButton.setRolloverIcon(UIManager.getIcon("subio.genomeViewUpIcon"));
        goUpButton.setPressedIcon(UIManager.getIcon("subio.genomeViewUpIcon"));
        // The up button moves the range toward lower positions, as GoUpActionHandler shows, which
        // is why its tooltip reads Move Left.
        goUpButton.setToolTipText("Move Left");
        goDownButton = new JButton(UIManager.getIcon("subio.genomeViewDownDisabledIcon"));
        goDownButton.setRolloverIcon(UIManager.getIcon("subio.genomeViewDownIcon"));
        goDownButton.setPressedIcon(UIManager.getIcon("subio.genomeViewDownIcon"));
        goDownButton.setToolTipText("Move Right");
        zoomInButton = new JButton(UIManager.getIcon("subio.genomeViewZoomInDisabledIcon"));
        zoomInButton.setRolloverIcon(UIManager.getIcon("subio.genomeViewZoomInIcon"));
        zoomInButton.setPressedIcon(UIManager.getIcon("subio.genomeViewZoomInIcon"));
        zoomInButton.setToolTipText("Zoom In");
        zoomOutButton = new JButton(UIManager.getIcon("subio.genomeViewZoomOutDisabledIcon"));
        zoomOutButton.setRolloverIcon(UIManager.getIcon("subio.genomeViewZoomOutIcon"));
        zoomOutButton.setPressedIcon(UIManager.getIcon("subio.genomeViewZoomOutIcon"));
        zoomOutButton.setToolTipText("Zoom Out");
        // Removes the border, the background fill and focus handling from all four buttons, so
        // only the icon is drawn and a click never takes keyboard focus from other components.
        for (JButton button : new JButton[] { goUpButton, goDownButton, zoomInButton, zoomOutButton }) {
            button.setBorder(BorderFactory.createEmptyBorder());
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setFocusable(false);
            button.setFocusPainted(false);
            button.setRequestFocusEnabled(false);
        }
        {
            // This builds a three-column grid. The up button fills column 0 across both rows, zoom
            // in sits above zoom out in column 1, and the down button fills column 2 across both
            // rows. GridBagLayout copies the constraints in setConstraints, so the same gbc object
            // can be changed and reused for each button.
            final GridBagLayout layout = new GridBagLayout();
            setLayout(layout);
            final GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 2;
            layout.setConstraints(goUpButton, gbc);
            {
                gbc.gridx = 1;
                gbc.gridy = 0;
                gbc.gridwidth = 1;
                gbc.gridheight = 1;
                layout.setConstraints(zoomInButton, gbc);
            }
            {
                gbc.gridx = 2;
                gbc.gridy = 0;
                gbc.gridwidth = 1;
                gbc.gridheight = 2;
                layout.setConstraints(goDownButton, gbc);
            }
            {
                gbc.gridx = 1;
                gbc.gridy = 1;
                gbc.gridwidth = 1;
                gbc.gridheight = 1;
                layout.setConstraints(zoomOutButton, gbc);
            }
        }
        // Adding without constraints makes each button use the constraints already registered with
        // the layout above.
        add(goUpButton);
        add(goDownButton);
        add(zoomInButton);
        add(zoomOutButton);
        // Panning is driven by press and release rather than by an action listener, so it lasts as
        // long as the left button is held. mouseExited also stops it, so leaving the button while
        // still holding the mouse button ends the pan.
        goUpButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                startGoUp();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                stopGoUp();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                stopGoUp();
            }
        });
        // Same press, release and exit handling as the up button, driving the down timer instead.
        goDownButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                startGoDown();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                stopGoDown();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                stopGoDown();
            }
        });
        // Zoom uses ordinary action listeners, so each completed click zooms once.
        zoomInButton.addActionListener(new ZoomInActionHandler());
        zoomOutButton.addActionListener(new ZoomOutActionHandler());
    }

    /**
     * 上方向へのパンを開始します。
     */
    public void startGoUp() {
        // Stopping both directions first means a repeated press, or a press on the other button,
        // never leaves an older timer running beside the new one.
        stopGoUp();
        stopGoDown();
        // A new timer is made for each press. Initial delay 0 makes the first step fire as soon as
        // the timer starts, then one step follows every TIMER_DELAY ms (ten per second) while the
        // button is held.
        goUpTimer = new Timer(TIMER_DELAY, new GoUpActionHandler());
        goUpTimer.setRepeats(true);
        goUpTimer.setInitialDelay(0);
        goingUp = true;
        goUpTimer.start();
    }

    /**
     * 上方向へのパンを停止します。
     */
    public void stopGoUp() {
        // The timer is null until the first startGoUp, so stopping before any pan is harmless; the
        // stopped timer is simply replaced on the next start.
        if (goUpTimer != null) {
            goUpTimer.stop();
        }
        goingUp = false;
    }

    /**
     * 下方向へのパンを開始します。
     */
    public void startGoDown() {
        // Mirror of startGoUp for the opposite direction.
        stopGoUp();
        stopGoDown();
        goDownTimer = new Timer(TIMER_DELAY, new GoDownActionHandler());
        goDownTimer.setRepeats(true);
        goDownTimer.setInitialDelay(0);
        goingDown = true;
        goDownTimer.start();
    }

    /**
     * 下方向へのパンを停止します。
     */
    public void stopGoDown() {
        if (goDownTimer != null) {
            goDownTimer.stop();
        }
        goingDown = false;
    }

    /**
     * ズームインします。
     */
    public void zoomIn() {
        // Cancels any pan, so a running timer does not keep moving the freshly zoomed range.
        stopGoUp();
        stopGoDown();
        ChromSelectionModel model = ChromSelectionModel.INSTANCE;
        ChromPosition position = model.getSelected();
        // With no selected range there is nothing to scale.
        if (position == null) {
            return;
        }
        // The new half span is the old span divided by 2 * ZOOM_FACTOR, rounded and at least 1, so
        // the range shrinks to a third. For example, span 1,000,000 gives halfSpan
        // round(166666.67) = 166667 and a new span of 333,334 around the same center.
        int start = position.getStart();
        int end = position.getEnd();
        // 特異的なケースでは拡大すると長さ0になるので最小の1にする。
        int halfSpan = (int) Math.max(Math.round((end - start) / (ZOOM_FACTOR * 2D)), 1);
        // Uses the position's own getCenter, whereas zoomOut computes (start + end) / 2 itself.
        int center = position.getCenter();
        ChromPosition newPosition = new ChromPosition(position.getChrom(), center - halfSpan, center + halfSpan);
        LOGGER.finest(newPosition.toString());
        model.setSelected(newPosition);
    }

    /**
     * ズームアウトします。
     */
    public void zoomOut() {
        stopGoUp();
        stopGoDown();
        ChromSelectionModel model = ChromSelectionModel.INSTANCE;
        ChromPosition position = model.getSelected();
        if (position == null) {
            return;
        }
        // The half span becomes half the old span times ZOOM_FACTOR, so the range grows to three
        // times its width. For example, 0..1,000,000 gives halfSpan 1,500,000 and, with center
        // 500,000, the range -1,000,000..2,000,000. No clamping to chromosome bounds happens here.
        int start = position.getStart();
        int end = position.getEnd();
        // 特異的なケースでは縮小すると長さ0になるので最小の1にする。
        int halfSpan = (int) Math.max(Math.round((end - start) / 2D * ZOOM_FACTOR), 1);
        // Integer division, so start 0 and end 5 give center 2.
        int center = (start + end) / 2;
        ChromPosition newPosition = new ChromPosition(position.getChrom(), center - halfSpan, center + halfSpan);
        LOGGER.finest(newPosition.toString());
        model.setSelected(newPosition);
    }

    /**
     * 上方向にパンしているときは{@code true}を返します。
     * 
     * @return 上方向にパンしているときは{@code true}、そうでないときは{@code false}
     */
    public boolean isGoingUp() {
        // True from startGoUp until stopGoUp, which is called by release, pointer exit,
        // startGoDown and either zoom.
        return goingUp;
    }

    /**
     * 下方向にパンしているときは{@code true}を返します。
     * 
     * @return 下方向にパンしているときは{@code true}、そうでないときは{@code false}
     */
    public boolean isGoingDown() {
        return goingDown;
    }

    /**
     * 上方向にパンするためのタイマーのアクションハンドラです。
     */
    private static class GoUpActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Static, because each tick reads the current selection afresh from the singleton
            // model and so follows any change made between ticks.
            ChromSelectionModel model = ChromSelectionModel.INSTANCE;
            ChromPosition position = model.getSelected();
            if (position == null) {
                return;
            }
            int start = position.getStart();
            int end = position.getEnd();
            int center = (start + end) / 2;
            // A center already at 0 is as far as this handler moves, so the tick does nothing.
            if (center == 0) {
                return;
            }
            // half comes from the integer span, so an odd span loses one base: 0..1001 gives half
            // 500, and the moved range spans 1000.
            int half = (end - start) / 2;
            // 特異的なケースでは移動幅が0になるので最小の1にする。
            int step = Math.max((end - start) / 20, 1);
            // The step is a twentieth of the span and at least 1. Span 1,000,000 moves the center
            // 50,000 per tick, or 500,000 per second at 100 ms ticks. The center is clamped at 0,
            // but the range keeps its width, so its start can become negative.
            int newCenter = center - step;
            if (newCenter < 0) {
                newCenter = 0;
            }
            ChromPosition newPosition = new ChromPosition(position.getChrom(), newCenter - half, newCenter + half);
            LOGGER.finest(newPosition.toString());
            model.setSelected(newPosition);
        }
    }

    /**
     * 下方向にパンするためのタイマーのアクションハンドラです。
     */
    private static class GoDownActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            ChromSelectionModel model = ChromSelectionModel.INSTANCE;
            ChromPosition position = model.getSelected();
            if (position == null) {
                return;
            }
            String chrom = position.getChrom();
            // The right limit is the end of this chromosome in the currently selected biological
            // table, looked up again on every tick.
            final IBiologicalTableManager biologicalTableManager = SubioPlatform.getInstance()
                .getBiologicalTableManager();
            IBiologicalTable biologicalTable = biologicalTableManager.getSelectedElement();
            int max = biologicalTable.getStartEnd(chrom).getEnd();
            int start = position.getStart();
            int end = position.getEnd();
            int center = position.getCenter();
            // At the limit the tick does nothing; a step past it is clamped to max below.
            if (center == max) {
                return;
            }
            // Same half width and 1/20 step as the up handler, moving the center toward higher
            // positions.
            int half = (end - start) / 2;
            // 特異的なケースでは移動幅が0になるので最小の1にする。
            int step = Math.max((end - start) / 20, 1);
            int newCenter = center + step;
            if (max < newCenter) {
                newCenter = max;
            }
            ChromPosition newPosition = new ChromPosition(position.getChrom(), newCenter - half, newCenter + half);
            LOGGER.finest(newPosition.toString());
            model.setSelected(newPosition);
        }
    }

    /**
     * ズームインするためのアクションハンドラです。
     */
    private class ZoomInActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // An inner, non-static class, because it calls the panel's zoomIn; the zoom-out
            // handler works the same way.
            zoomIn();
        }
    }

    /**
     * ズームアウトするためのアクションハンドラです。
     */
    private class ZoomOutActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            zoomOut();
        }
    }

    /**
     * テストのメインメソッドです。
     * 
     * @param args
     *            実行時の引数
     */
    public static void main(String[] args) {
        // Seeds the shared model with the chr2 range 0..1,000,000 before the panel exists, so the
        // buttons have a range to act on in this standalone run.
        ChromSelectionModel.INSTANCE.setSelected(new ChromPosition("chr2", 0, 1000000));

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                {
                    // Called before the panel is constructed, because the constructor reads its
                    // icons from UIManager.
                    ComponentUtilities.installDefaults();

                    final JFrame frame = new JFrame();
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                    frame.add(new NavigationPanel());

                    frame.pack();
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);
                }
            }
        });
    }
}
