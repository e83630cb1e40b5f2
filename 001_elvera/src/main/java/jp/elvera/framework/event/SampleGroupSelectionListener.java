package jp.elvera.framework.event;

/**
 * SampleGroup用選択変更リスナー
 *
 */
public interface SampleGroupSelectionListener {

    /**
     * 選択状態に変更があった場合通知を受け取ります。
     *
     * @param selectionModel
     *            選択された{@link SampleGroupSelectionModel}
     */
    void selectionChanged(SampleGroupSelectionModel selectionModel);
}
