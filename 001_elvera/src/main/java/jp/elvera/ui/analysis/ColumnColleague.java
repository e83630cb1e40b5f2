package jp.elvera.ui.analysis;

/**
 * {@link AnalysisTable}でのカラムの選択変更(マウスのインタラクション)を
 * 通知するColleagueインタフェース。
 * 実装クラスは、開閉が可能なList Panelで、選択されたカラムにより
 * その詳細情報を表示する。 
 * 
 *　　{@link AnalysisItemListPanel}
 * @see ColumnMediator
 */
public interface ColumnColleague {

    /**
     * このColleagueからMediatorへの接続通知
     * @param mediator ColumnMediator
     */
    void setMediator(ColumnMediator mediator);
    
    
}
