package jp.elvera.ui.analysis.setup;

import java.awt.Color;

/**
 * グラフ表示における座標管理とズーム操作を扱う
 * 画像出力においては、常に (0, 0) から (1.0, 1.0) までを、 参考出力データ (0, 0) から（データセットごとに定義）までのデータとして扱う
 * 
 *
 */
class ZoomableGraphData {
    protected Color backgroundColor;
    protected double xScale;
    protected double yScale;
    protected double moveX;

    private Boxplot boxplot;
    private Histogram histogram;
    /**
     * The boxplot and histogram are kept as given. Zoom and scroll state starts at full view.
     */
    public ZoomableGraphData(final Boxplot boxplot, final Histogram histogram) {
        this.boxplot = boxplot;
        this.histogram = histogram;
        
        initialize();
    }
    
    private void initialize() {
        setBackgroundColor(Color.white);
        xScale = 1.0;
        yScale = 1.0;
        moveX = 0.0;
    }
    
    public Boxplot getBoxplot() {
        return boxplot;
    }
    
    public Histogram getHistogram() {
        return histogram;
    }

    /**
     * 背景色を設定する
     * @param color 背景色
     */
    public void setBackgroundColor(final Color color) {
        this.backgroundColor = color;
    }
    
    /**
     * 背景色を得る
     * @return 背景色
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * X軸方向に対しズームインする
     */
    public void zoomIn() {
        // The visible width is 1 / xScale. Moving the left edge by a quarter of the old width
        // keeps the centre. Example: from scale 1 at moveX 0, the view becomes scale 2 at moveX
        // 0.25, showing 0.25..0.75.
        xScale *= 2.0;
        moveX += (1.0 / xScale) / 2.0;
        // Takes the step back when the left edge reaches within half a view width of 1.0.
        if (moveX >= (1.0 - (1.0 / xScale) / 2.0)) {
            moveX -= (1.0 / xScale) / 2.0;
        }
    }
    /**
     * Y軸方向に対しズームインする
     */
    public void zoomInY() {
        // Unlike the X axis, the Y scale has no bound and no offset. Only reset returns it to 1.0.
        yScale *= 2.0;
    }
    
    /**
     * X軸方向に対しズームアウトする
     */
    public void zoomOut() {
        // Undoes the zoomIn shift using the width before halving. Example: scale 2 at moveX 0.25
        // becomes scale 1 at moveX 0. The clamps keep the scale at 1.0 or more, the right edge
        // at 1.0 or less and the left edge at 0 or more.
        moveX -= (1.0 / xScale) / 2.0;
        xScale /= 2.0;
        if (xScale < 1.0) {
            xScale = 1.0;
        }
        if (moveX > 1.0 - 1.0 / xScale) {
            moveX = 1.0 - 1.0 / xScale;
        }
        if (moveX < 0.0) {
            moveX = 0.0;
        }
    }
    
    /**
     * 横軸方向に対し左に移動する
     */
    public void moveLeft() {
        // Scrolls by half the visible width. Example: at scale 4 each step is 0.125.
        moveX -= (1.0 / xScale) / 2.0;
        if (moveX < 0.0) {
            moveX = 0.0;
        }
    }
    
    /**
     * 横軸方向に対し右に移動する
     */
    public void moveRight() {
        // Takes back a step that would bring the left edge within half a view width of 1.0.
        moveX += (1.0 / xScale) / 2.0;
        if (moveX >= (1.0 - (1.0 / xScale) / 2.0)) {
            moveX -= (1.0 / xScale) / 2.0;
        }
    }
    
    /**
     * 横軸方向のズーム係数を得る
     * @return 横軸方向のズーム係数
     */
    public double getXScale() {
        return xScale;
    }

    /**
     * 縦軸方向のズーム係数を得る
     * @return 縦軸方向のズーム係数
     */
    public double getYScale() {
        return yScale;
    }
    
    /**
     * 描画の一番左端の位置を得る
     * @return 描画の一番左端の位置
     */
    public double getMoveX() {
        return moveX;
    }
    
    /**
     * 状態をリセットする
     */
    public void reset() {
        initialize();
    }
}
