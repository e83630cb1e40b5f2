/*
 * Keeps the one shared selected organism in the INSTANCE singleton and notifies each registered
 * OrganismSelectionListener synchronously, with the model as event source so listeners read the
 * value through getSelected.
 */
package jp.elvera.event;

import javax.swing.event.EventListenerList;

import jp.elvera.model.Organism;

/**
 * 選択された生物種を保持し、変更をリスナに通知するモデル
 */
public enum OrganismSelectionModel {
	INSTANCE;

	private EventListenerList listenerList = new EventListenerList();

	private Organism selectedOrganism;

	public void addListener(OrganismSelectionListener l) {
		listenerList.add(OrganismSelectionListener.class, l);
	}

	public void removeListener(OrganismSelectionListener l) {
		listenerList.remove(OrganismSelectionListener.class, l);
	}

	public Organism getSelected() {
		return selectedOrganism;
	}

	// change選択イベントの発行
	public void setSelected(Organism selectedOrganism) {
		// There is no equality check here, unlike ChromSelectionModel, so re-selecting the same
		// organism or null still notifies every listener.
		this.selectedOrganism = selectedOrganism;

		OrganismSelectionEvent event = new OrganismSelectionEvent(this);
		for (OrganismSelectionListener l : listenerList.getListeners(OrganismSelectionListener.class)) {
			l.selectionChanged(event);
		}
	}
}
