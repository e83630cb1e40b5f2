package jp.elvera.ui.analysis;

/**
 * {@link AnalysisTable}でのカラムの選択変更(マウスのインタラクション)を
 * 通知するMediatorインタフェース。
 * 通知先は、開閉が可能なList Panelで、選択されたカラムにより
 * その詳細情報を表示する。 
 *
 * 　　{@link AnalysisItemListPanel}
 * @see ColumnColleague
 */
public interface ColumnMediator {
    
    /**
     * カラムが選択されたことを通知するメソッド.
     */
    void selectedColumnChanged();
    
}
