/*
 * A one-column JTable of loaded series whose cells are drawn by SeriesCellRenderer and edited by
 * SeriesCellEditor. The table's selection is passed on to the platform's series manager. The
 * editor panel's unload action removes the selected series. doLayout sets the row heights, and the
 * editor panel's disclosure events rerun it.
 */
package jp.elvera.ui.series;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.model.SeriesAppModel;

public class LoadedSeriesTable extends JTable {

	/**
	 * Removes the series at the selected row from the manager. It then selects the last remaining
	 * series, for example index 1 when two are left, or clears the selection and revalidates when
	 * none remain. Editing is cancelled afterwards so the table drops the editor of the removed
	 * row.
	 */
	private class UnloadActionHandler implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {
			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			seriesManager.remove(getSelectedRow());
			if(!seriesManager.isEmpty()) {
				seriesManager.setSelectedIndex(seriesManager.size() - 1);
			} else {
				seriesManager.clearSelection();
				revalidate();
			}
			TableCellEditor editor = getCellEditor();
			if(editor != null) {
				getCellEditor().cancelCellEditing();
			}
		}

	}

	private ActionListener unloadActionListener;

	public LoadedSeriesTable() {
		setDefaultRenderer(SeriesAppModel.class, new SeriesCellRenderer());
		SeriesCellEditor editor = new SeriesCellEditor();
		unloadActionListener = new UnloadActionHandler();
		// Listeners are attached to the editor's panel, which receives the clicks while a cell is
		// being edited.
		editor.panel.addUnloadActionListener(unloadActionListener);
		// Each disclosure stage reruns doLayout, so row heights follow the expand or collapse as
		// it happens.
		editor.panel.addDisclosureListener(new DisclosureListener() {

			@Override
			public void disclosureCollapsed(final DisclosureEvent e) {
				doLayout();
			}

			@Override
			public void disclosureCollapsing(final DisclosureEvent e) {
				doLayout();
			}

			@Override
			public void disclosureExpanded(final DisclosureEvent e) {
				doLayout();
			}

			@Override
			public void disclosureExpanding(final DisclosureEvent e) {
				doLayout();
			}
		});
		setDefaultEditor(SeriesAppModel.class, editor);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSurrendersFocusOnKeystroke(true);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Adjusting events are skipped, so the manager changes once per finished
				// selection.
				if(e.getValueIsAdjusting()) {
					return;
				}
				ListSelectionModel model = (ListSelectionModel)e.getSource();
				// The anchor index is negative when nothing is selected. An index beyond the
				// manager's size is also ignored below.
				int index = model.getAnchorSelectionIndex();
				if(index < 0) {
					return;
				}
				ISeriesManager seriesManager = SubioPlatform.getInstance().getSeriesManager();
				int size = seriesManager.size();
				if(size <= index) {
					return;
				}
				int curIndex = seriesManager.getSelectedIndex();
				// Only a real change shows the mouse interceptor and updates the manager.
				if(curIndex != index) {
					FrameworkComponentUtilities.showMouseInterceptor(LoadedSeriesTable.this);
					seriesManager.setSelectedIndex(index);
				}
			}
		});

	}

	/**
	 * Collapsed rows keep their model's height, and expanded rows share what remains. For example,
	 * a 600-pixel table with one collapsed row of 40 and two expanded rows gives (600-40)/2 = 280
	 * per expanded row. When the result is not positive, expanded rows keep their current height.
	 * The remainder of the integer division is left unused.
	 */
	public void doLayout() {

		int rowCount = getRowCount();
		int closedTotalHeight = 0;
		int closedCount = 0;
		if(rowCount != 0) {
			for(int i = 0; i < rowCount; i++) {
				SeriesAppModel model = (SeriesAppModel)getValueAt(i, 0);
				if(!model.isExpanded()) {
					closedTotalHeight += model.getHeight();
					closedCount++;
				}
			}
			if(rowCount != closedCount) {
				int cellHeight = (getHeight() - closedTotalHeight) / (rowCount - closedCount);
				for(int i = 0; i < rowCount; i++) {
					SeriesAppModel model = (SeriesAppModel)getValueAt(i, 0);
					if(model.isExpanded()) {
						if(cellHeight > 0) {
							setRowHeight(i, cellHeight);
						}
					} else {
						setRowHeight(i, model.getHeight());
					}
				}
			} else {
				// When every row is collapsed, all rows take the height of the series held by the
				// editor panel, which keeps its series when no cell is being edited.
				SeriesCellEditor editor = (SeriesCellEditor)getDefaultEditor(SeriesAppModel.class);
				SeriesPanel panel = editor.panel;
				setRowHeight(panel.getModel().getHeight());
			}
		}
		super.doLayout();
	}

	/**
	 * Every column reports SeriesAppModel, so the renderer and editor registered for that class
	 * apply to all cells.
	 */
	@Override
	public Class<?> getColumnClass(final int column) {
		return SeriesAppModel.class;
	}

}
