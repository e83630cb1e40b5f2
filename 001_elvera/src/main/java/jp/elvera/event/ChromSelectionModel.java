/*
 * Keeps the one shared chromosome selection in the INSTANCE singleton and notifies each registered
 * ChromSelectionListener synchronously, passing the model as source so listeners read the value
 * through getSelected.
 */
package jp.elvera.event;

import javax.swing.event.EventListenerList;

import jp.elvera.framework.model.ChromPosition;

/**
 * 選択された染色体位置を保持し、変更をリスナに通知するモデル
 */
public enum ChromSelectionModel {
	INSTANCE;

	private EventListenerList listenerList = new EventListenerList();

	private ChromPosition selectedChromPosition;

	public void addListener(ChromSelectionListener l) {
		listenerList.add(ChromSelectionListener.class, l);
	}

	public void removeListener(ChromSelectionListener l) {
		listenerList.remove(ChromSelectionListener.class, l);
	}

	public ChromPosition getSelected() {
		return selectedChromPosition;
	}

	// change選択イベントの発行
	public void setSelected(ChromPosition selectedChromPosition) {
		// Only a non-null value equal to the current one is ignored; null to value, value to null
		// and even null to null still notify.
		if (this.selectedChromPosition != null && selectedChromPosition != null && this.selectedChromPosition.equals(selectedChromPosition)) {
			return;
		}
		this.selectedChromPosition = selectedChromPosition;

		ChromSelectionEvent event = new ChromSelectionEvent(this);
		for (ChromSelectionListener l : listenerList.getListeners(ChromSelectionListener.class)) {
			l.chromSelectionChanged(event);
		}
	}
}
