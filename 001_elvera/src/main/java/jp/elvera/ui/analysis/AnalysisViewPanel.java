/*
 * Keeps an analysis view body in a white BorderLayout panel and freezes its painting and layout
 * while an expand or collapse runs. The expanding and collapsing callbacks set a flag that
 * paintChildren and doLayout check. The finished callbacks clear it and redo the skipped work.
 */
package jp.elvera.ui.analysis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

/**
 * Suspends painting and layout of the view body while a disclosure animation runs.
 */
final class AnalysisViewPanel extends JPanel implements DisclosureListener {
    private static final long serialVersionUID = 1L;

    private boolean animationRunning;

    AnalysisViewPanel(JComponent viewContainer) {
        super(new BorderLayout());
        setBackground(Color.WHITE);
        add(viewContainer, BorderLayout.CENTER);
    }

    /**
     * Returning true makes Swing route repaints that descendants request through this panel, so
     * the paintChildren guard also blocks a child's own repaint during the animation.
     */
    @Override
    protected boolean isPaintingOrigin() {
        return true;
    }

    @Override
    protected void paintChildren(Graphics g) {
        if (!animationRunning) {
            super.paintChildren(g);
        }
    }

    @Override
    public void doLayout() {
        if (!animationRunning) {
            super.doLayout();
        }
    }

    private void beginAnimation() {
        animationRunning = true;
        repaint();
    }

    /**
     * revalidate runs before repaint because every doLayout call during the animation was skipped,
     * so the body may still have its old bounds.
     */
    private void endAnimation() {
        animationRunning = false;
        revalidate();
        repaint();
    }

    @Override
    public void disclosureExpanding(DisclosureEvent e) {
        beginAnimation();
    }

    @Override
    public void disclosureExpanded(DisclosureEvent e) {
        endAnimation();
    }

    @Override
    public void disclosureCollapsing(DisclosureEvent e) {
        beginAnimation();
    }

    @Override
    public void disclosureCollapsed(DisclosureEvent e) {
        endAnimation();
    }
}
