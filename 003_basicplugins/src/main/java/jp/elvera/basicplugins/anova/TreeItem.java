package jp.elvera.basicplugins.anova;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 階層構造を持つクラスタの１項目を表すクラス。
 * 
 */
public class TreeItem {

    /**
     * 階層構造の親のノード
     */
    private Direction parent;

    /**
     * 葉の場合はtrue
     */
    private boolean leaf;

    /**
     * 画面上の描画領域設定
     */
    private Rectangle2D bounds;

    /**
     * ラベルのセット
     */
    private Set labels;

    /**
     * コンストラクタ
     *
     * @param parent 親ノード
     * @param leaf 葉の場合はtrueに設定する
     */
    TreeItem(final Direction parent, final boolean leaf) {
        // Labels start empty. The raw set holds the String labels added through addLabel.
        this.parent = parent;
        this.leaf = leaf;
        this.labels = new HashSet();
    }

    /**
     * 葉の判定を行う。
     *
     * @return 葉の場合はtrue
     */
    public boolean getLeaf() {
        return this.leaf;
    }

    /**
     * 要素が葉の場合は true を指定する。
     *
     * @param leaf 葉の場合はtrue
     */
    public void setLeaf(final boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 描画領域
     *
     * @return 描画領域
     */
    public Rectangle2D getBounds() {
        return this.bounds;
    }

    /**
     * 描画領域
     *
     * @param bounds 描画領域の矩形
     */
    public void setBounds(final Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * ラベル（要素名）を追加する。
     *
     * @param label ラベル
     */
    public void addLabel(final String label) {
        // Adding a label that is already present has no effect, because labels is a set.
        this.labels.add(label);
    }

    /**
     * ラベル（要素名）
     *
     * @return ラベルのセット
     */
    public Set getLabels() {
        // Callers get a read-only view, which still shows labels added after the call.
        return Collections.unmodifiableSet(this.labels);
    }

    /**
     * 親の向き
     *
     * @return 親の向き
     */
    public Direction getParent() {
        return this.parent;
    }

    /**
     * 葉かそうでないかの判定
     *
     * @param treeItem 判定するTreeItem
     * @return 指定した要素が葉の場合はTrue
     */
    static boolean leafOf(final TreeItem treeItem) {
        // Reads the field directly, so a null argument throws NullPointerException.
        return treeItem.leaf;
    }

}
