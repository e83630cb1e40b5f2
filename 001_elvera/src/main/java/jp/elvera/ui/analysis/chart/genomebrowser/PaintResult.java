/*
 * Holds the normal, selected and active images produced by one paint pass as an immutable value
 * that readers fetch through the getters.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Image;

/**
 * イメージ表現のペイント結果をパックしているストラクチャです。
 */
final class PaintResult {

    /**
     * 通常のイメージ。
     */
    private final Image image;

    /**
     * 選択された塩基配列座標のイメージ。
     */
    private final Image selectedImage;

    /**
     * 選択された塩基配列座標順列のイメージ。
     */
    private final Image activeImage;

    /**
     * {@code PaintResult} を構築します。
     */
    public PaintResult(Image image, Image selectedImage, Image activeImage) {
        // References are stored as given, with no null checks or copies.
        this.image = image;
        this.selectedImage = selectedImage;
        this.activeImage = activeImage;
    }

    /**
     * 通常イメージを返します。
     */
    public Image getImage() {
        return image;
    }

    /**
     * 選択イメージを返します。
     */
    public Image getSelectedImage() {
        return selectedImage;
    }

    /**
     * アクティブイメージを返します。
     */
    public Image getActiveImage() {
        return activeImage;
    }
}
