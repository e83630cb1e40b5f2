/*
 * Paints an IColorRange as a linear gradient along the x or y axis. It registers a listener on its
 * model and repaints from the model's colors. With no anchor color, one gradient runs from end to
 * end. With an anchor color, two gradients meet at the middle of the component. setModel moves the
 * listener from the old model to the new one, so only the current model is observed.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import jp.elvera.framework.model.HSBColorRange;
import jp.elvera.framework.model.IColorRange;

/**
 * 線形グラデーションを使用してカラーの範囲を表すコンポーネント.
 *
 */
public class ColorBar extends JComponent {

    private static final long serialVersionUID = -2961646393917632990L;

    /**
     * x軸方向にカラーを表示する.
     */
    public static final int X_AXIS = 0;

    /**
     * y軸方向にカラーを表示する.
     */
    public static final int Y_AXIS = 1;

    /** モデル. */
    protected IColorRange model;

    /** 軸の方向. */
    protected int axis;

    /** モデルに対するリスナ. */
    protected PropertyChangeListener propertyChangeListener;

    /**
     * 指定されたモデルを持つカラーバーを作成する.
     * @param model カラーの範囲
     * @param axis 軸方向を指定する定数 {@link ColorBar#X_AXIS} または {@link ColorBar#Y_AXIS}
     * @exception IllegalArgumentException {@code axis}が上記以外の場合
     */
    public ColorBar(IColorRange model, int axis) {
        this.model = model;
        // The axis is checked before the listener is created, so a rejected axis leaves no
        // listener registered on the model.
        if (axis != X_AXIS && axis != Y_AXIS) {
            throw new IllegalArgumentException();
        }
        this.axis = axis;

        // The component starts transparent, so paintComponent skips the background fill unless
        // setOpaque(true) is called later.
        super.setOpaque(false);

        this.propertyChangeListener = new ColorBarModelListener(this);

        // The model must be non-null here; only setModel accepts a null model.
        model.addPropertyChangeListener(this.propertyChangeListener);

        // Minimum size 25 by 25 pixels.
        setMinimumSize(new Dimension(25, 25));
    }

    /**
     * 指定されたモデルを持つカラーバーを作成する.
     * @param model カラーの範囲
     */
    public ColorBar(IColorRange model) {
        this(model, Y_AXIS);
    }

    /**
     * モデルを指定しない状態でのカラーバーを作成する.
     */
    public ColorBar() {
        // The range runs from 0 to 100 between two fixed colors, with the default y axis.
        this(new HSBColorRange(0.0f,
                new Color(140, 145, 230),
                100.0f,
                new Color(240, 130, 115)));
    }

    /**
     * {@link ColorBar#model}を取得する.
     * @return {@link ColorBar#model}
     */
    public IColorRange getModel() {
        return this.model;
    }

    /**
     * {@link ColorBar#model}を設定する.
     *
     * @param newModel 設定するモデル
     */
    public void setModel(IColorRange newModel) {
        IColorRange oldModel = this.model;
        // The listener is detached first so that the replaced model no longer triggers repaints of
        // this bar.
        if (oldModel != null) {
            oldModel.removePropertyChangeListener(this.propertyChangeListener);
        }

        this.model = newModel;

        if (newModel != null) {
            newModel.addPropertyChangeListener(this.propertyChangeListener);
        }

        repaint();
        // Revalidate as well as repaint, since the model is swapped out entirely.
        revalidate();
    }

    /**
     * 描画する軸を返す.
     * @return {@link ColorBar#X_AXIS} または {@link ColorBar#Y_AXIS}
     */
    public int getAxis() {
        return this.axis;
    }

    /**
     * 描画する軸を設定する.
     * @param axis 軸を表す定数
     * @exception IllegalArgumentException {@code axis}が上記以外の場合
     */
    public void setAxis(int axis) {
        if (axis != X_AXIS && axis != Y_AXIS) {
            throw new IllegalArgumentException();
        }

        this.axis = axis;

        repaint();
    }

    /*
     * (非 Javadoc)
     *
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        final int W = getWidth();
        final int H = getHeight();
        Insets insets = getInsets();
        // Drawing uses full component coordinates, but the clip keeps it inside the border insets,
        // so the gradient is laid out over the whole width and height.
        g2.setClip(
                insets.left, insets.top,
                W - insets.left - insets.right, H - insets.top - insets.bottom);

        if (isOpaque()) {
            g2.setPaint(getBackground());
            g2.fillRect(0, 0, W, H);
        }

        // With a null model only the optional background is painted.
        if (model == null) {
            return;
        }

        Color anchorColor = model.getAnchorColor();

        // On the y axis the upper color sits at the top (y = 0) and the lower color at the bottom.
        if (this.axis == Y_AXIS) {
            if (anchorColor == null) {
                g2.setPaint(new GradientPaint(0, 0, model.getUpperColor(),
                        0, H, model.getLowerColor()));
                g2.fillRect(0, 0, W - 1, H - 1);
            } else {
                // The integer division happens before the conversion to float; e.g. H = 101 gives
                // halfY = 50, so the second half is 51 pixels tall and starts at y = 50.
                float halfY = H / 2;

                g2.setPaint(new GradientPaint(0, 0, model.getUpperColor(),
                        0, halfY, model.getAnchorColor()));
                g2.fill(new Rectangle2D.Float(0, 0, W, halfY));

                g2.setPaint(new GradientPaint(0, halfY, model.getAnchorColor(),
                        0, H, model.getLowerColor()));
                g2.fill(new Rectangle2D.Float(0, halfY, W, H - halfY));
            }
        } else {
            // On the x axis the direction is reversed relative to the y case: the lower color is
            // at the left and the upper color at the right.
            if (anchorColor == null) {
                g2.setPaint(new GradientPaint(0, 0, model.getLowerColor(),
                        W, 0, model.getUpperColor()));
                g2.fillRect(0, 0, W - 1, H - 1);
            } else {
                // Same split as the vertical case; e.g. W = 41 gives a 20-pixel left part and a
                // 21-pixel right part.
                float halfX = W / 2;

                g2.setPaint(new GradientPaint(0, 0, model.getLowerColor(),
                        halfX, 0, model.getAnchorColor()));
                g2.fill(new Rectangle2D.Float(0, 0, halfX, H));

                g2.setPaint(new GradientPaint(halfX, 0, model.getAnchorColor(),
                        W, 0, model.getUpperColor()));
                g2.fill(new Rectangle2D.Float(halfX, 0, W - halfX, H));
            }
        }
    }
}
