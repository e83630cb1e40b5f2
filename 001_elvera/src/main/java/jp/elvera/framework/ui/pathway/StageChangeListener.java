package jp.elvera.framework.ui.pathway;

/**
 * A summary view is drawn again when the stage of its view range model changes, as when the range
 * changes.
 */
class StageChangeListener extends RangeChangeListener {

    StageChangeListener(SummaryView view) {
        super(view);
    }
}
