/*
 * When the reference track label reports a track property change, this listener copies that
 * track's table into referenceTable. It enables the controls only if both the reference and query
 * tables are non-null. It then either clears the reference toggle, when the table is not an
 * IBiologicalTable, or refreshes the tooltips.
 */
package jp.elvera.plugins.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.plugins.common.TrackLabel;

/**
 * トラックパラメータ変更時リスナー（第一）
 */
class FirstTrackChangeListener implements PropertyChangeListener {
    final GenomicLocationFilter filter;

    /**
     * トラックパラメータ変更時リスナーを生成する
     */
    FirstTrackChangeListener(GenomicLocationFilter filter) {
        this.filter = filter;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // トラックパラメータに変更があった場合
        if (TrackLabel.TRACK_PROPERTY.equals(e.getPropertyName())) {
            filter.referenceTable = filter.referenceTrack.getTrack();
            boolean active = filter.referenceTable != null
                    && filter.queryTable != null;
            filter.updateControls(active, false);
            // テーブルが遺伝子座ベースではない場合
            if (!(filter.referenceTable instanceof IBiologicalTable)) {
                filter.referenceTableToggle.setSelected(false);
            }
            // ToolTipの更新
            else {
                filter.updateTooltips();
            }
        }
    }
}
