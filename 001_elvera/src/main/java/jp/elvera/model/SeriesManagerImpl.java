/*
 * Keeps the series that is loaded at the moment, as an observable list that a Swing table and the
 * tabbed panes follow. Each add path clears the list first, so after an add it holds only the new
 * series, and clearing or removing disposes the old ones. load reads a series through a DAO,
 * records the loading and adds it, then shows main tab 0. Emptying the list shows tab 1 of the
 * main pane and of the lower data-manager pane. Before any change, an open cell edit in the
 * loaded-series table is stopped, and a change of organism selection clears the list.
 */
package jp.elvera.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.event.OrganismSelectionEvent;
import jp.elvera.event.OrganismSelectionListener;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultSeriesManager;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.ui.series.LoadedSeriesTable;

import org.apache.commons.lang.Validate;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.observablecollections.ObservableListListener;

public class SeriesManagerImpl extends DefaultSeriesManager
		implements ObservableList<ISeries> {
	private static final Logger LOGGER = Logger.getLogger(SeriesManagerImpl.class.getName());

	public SeriesManagerImpl() {
		// Swaps the inherited list for an observable view that wraps it; the three ObservableList
		// methods at the end cast list back to ObservableList, so list must keep holding this
		// view.
		this.list = ObservableCollections.observableList(this.list);
		this.setSelectInsertedElement(true);
		OrganismSelectionModel.INSTANCE.addListener(new OrganismSelectionListener() {
			@Override
			public void selectionChanged(OrganismSelectionEvent e) {
				// 生物種選択を変更した場合は、読み込み済み系列を破棄
				SeriesManagerImpl.this.clear();
			}
		});
	}

	@Override
	public synchronized void add(int index, ISeries element) {
		this.clear();    // 常に1個しか読み込めないので、常にクリアする

		super.add(index, element);

		// Editing
		final SubioPlatform subio = SubioPlatform.getInstance();
		// The table is looked up in the shared component map under its class name; it is null
		// until one is registered, and the list is then changed with no table work.
		LoadedSeriesTable table = (LoadedSeriesTable) subio.getComponentMap().get(LoadedSeriesTable.class.getName());
		if (table != null) {
			int row = table.getEditingRow();
			int column = table.getEditingColumn();
			// JTable gives -1 for row and column when no cell is being edited, so the editor is
			// stopped only when an edit is open.
			if ((0 <= row) && (0 <= column))
				table.getCellEditor(row, column).stopCellEditing();
			table.repaint();
			// Opens the editor on column 0 of the row just inserted.
			table.editCellAt(index, 0);
		}
		LOGGER.fine(element + " is added.");
	}

	@Override
	public synchronized boolean add(ISeries e) {
		this.clear();    // 常に1個しか読み込めないので、常にクリアする

		boolean modified = super.add(e);

		// The table is touched and the add logged only when super.add reports that the list
		// changed.
		if (modified) {
			// Editing
			final SubioPlatform subio = SubioPlatform.getInstance();
			LoadedSeriesTable table = (LoadedSeriesTable) subio.getComponentMap().get(LoadedSeriesTable.class.getName());
			if (table != null) {
				int row = table.getEditingRow();
				int column = table.getEditingColumn();
				if ((0 <= row) && (0 <= column))
					table.getCellEditor(row, column).stopCellEditing();
				table.repaint();
				// After the clear and a successful add, the new series is the only one, so size()
				// - 1 is 0, its row.
				table.editCellAt(this.size() - 1, 0);
			}

			LOGGER.fine(e + " is added.");
		}
		return modified;
	}

	@Override
	public synchronized boolean addAll(Collection<? extends ISeries> c) {
		Validate.notNull(c, "c is null");
		// Anything other than exactly one element fails here, so the empty branch below runs only
		// if the collection's iterator disagrees with its size.
		Validate.isTrue(c.size() == 1, "Only 1 series can be added at once");

		Iterator<? extends ISeries> iter = c.iterator();
		if (iter.hasNext()) {
			ISeries e = iter.next();
			return this.add(e);
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean addAll(int index, Collection<? extends ISeries> c) {
		// The index is ignored: add(e) clears the list first, so the series always ends up as the
		// only element.
		return this.addAll(c);
	}

	public synchronized boolean canSelectNext() {
		// 常に何も選択されない
		return false;
	}

	public synchronized boolean canSelectPrevious() {
		// 常に何も選択されない
		return false;
	}

	@Override
	public synchronized void clear() {
		final SubioPlatform subio = SubioPlatform.getInstance();
		LoadedSeriesTable table = (LoadedSeriesTable) subio.getComponentMap().get(LoadedSeriesTable.class.getName());
		// Editing is stopped only when the table has rows, since an empty table has no cell to
		// edit.
		if ((table != null) && (0 < table.getRowCount())) {
			int row = table.getEditingRow();
			int column = table.getEditingColumn();
			if ((0 <= row) && (0 <= column))
				table.getCellEditor(row, column).stopCellEditing();
			table.repaint();
		}

		// 読み込み済み系列を破棄してGC対象とする
		// The series are disposed after super.clear(), as remove does: the listeners of the cleared
		// selection (the chart panels) still read the old series, and a disposed series cannot
		// build its measurement selection model again.
		List<ISeries> cleared = new ArrayList<>(this);
		super.clear();
		for (ISeries series : cleared)
			((SeriesImpl) series).dispose();

		// The lower data-manager pane is looked up only when the main pane is registered, and it
		// is expected to be there too.
		final ComponentMap componentMap = subio.getComponentMap();
		final JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
		if (mainTabbedPane != null) {
			mainTabbedPane.setSelectedIndex(1);

			JTabbedPane dataManagerLowerTabbedPane = (JTabbedPane) componentMap.get("DMlowerTabbedPane");
			dataManagerLowerTabbedPane.setSelectedIndex(1);
		}
		// Asks the JVM to collect the disposed series now; System.gc is only a request.
		System.gc();
		LOGGER.finest("cleared.");
	}

	@Override
	public synchronized ISeries remove(int index) {
		final SubioPlatform subio = SubioPlatform.getInstance();
		final ComponentMap componentMap = subio.getComponentMap();
		// Editing is stopped only for an index in range; any other index still goes to
		// super.remove, which decides what happens.
		if ((0 <= index) && (index < this.size())) {
			JTable table = (JTable) componentMap.get(LoadedSeriesTable.class.getName());
			if (table != null) {
				int row = table.getEditingRow();
				int column = table.getEditingColumn();
				if ((0 <= row) && (0 <= column))
					table.getCellEditor(row, column).stopCellEditing();
				table.repaint();
			}
		}

		ISeries series = super.remove(index);
		// The series leaves the list before dispose runs, as in clear.
		if (series != null) {
			((SeriesImpl) series).dispose();
			LOGGER.fine(series + " is removed.");
		}

		// With nothing left, the same tabs are shown as after clear.
		if (this.isEmpty()) {
			final JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
			if (mainTabbedPane != null) {
				mainTabbedPane.setSelectedIndex(1);

				JTabbedPane dataManagerLowerTabbedPane = (JTabbedPane) componentMap.get("DMlowerTabbedPane");
				dataManagerLowerTabbedPane.setSelectedIndex(1);
			}
		}
		return series;
	}

	@Override
	public synchronized boolean remove(Object o) {
		final SubioPlatform subio = SubioPlatform.getInstance();
		final ComponentMap componentMap = subio.getComponentMap();

		JTable table = (JTable) componentMap.get(LoadedSeriesTable.class.getName());
		// The edit is stopped only when o is in the list, so removing an unknown object leaves the
		// table alone.
		if ((table != null) && this.contains(o)) {
			int row = table.getEditingRow();
			int column = table.getEditingColumn();
			if ((0 <= row) && (0 <= column))
				table.getCellEditor(row, column).stopCellEditing();
			table.repaint();
		}

		boolean modified = super.remove(o);
		if (!modified) return false;

		// After removing, the editor and the selection move to the last remaining row; for
		// example, with two series left, row 1 and index 1.
		if (!this.isEmpty()) {
			if (table != null) table.editCellAt(this.size() - 1, 0);
			this.setSelectedIndex(this.size() - 1);
		}
		if (table != null) table.repaint();
		// Reached only after a successful removal, so o was an element, and elements are cast to
		// SeriesImpl here as in the other remove paths.
		ISeries series = (ISeries) o;
		((SeriesImpl) series).dispose();

		if (this.isEmpty()) {
			final JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
			if (mainTabbedPane != null) {
				mainTabbedPane.setSelectedIndex(1);

				JTabbedPane dataManagerLowerTabbedPane = (JTabbedPane) componentMap.get("DMlowerTabbedPane");
				dataManagerLowerTabbedPane.setSelectedIndex(1);
			}
		}
		LOGGER.fine(series + " is removed.");

		return modified;
	}

	/**
	 * Returns the already loaded instance when the ID is present. Returns null when no series has
	 * this ID. Otherwise the series read becomes the single loaded series. A failure to read it is
	 * thrown as a RuntimeException, and nothing is loaded.
	 */
	public synchronized ISeries load(String seriesID) throws OutOfMemoryError {
		return this.load(seriesID, true);
	}

	/**
	 * When addAfterLoaded is false, used by platformChanged, the series is read and returned but
	 * not added, and the tab is left as it is.
	 */
	private ISeries load(String seriesID, boolean addAfterLoaded) throws OutOfMemoryError {
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		// Check if it is already loaded
		for (ISeries series : this) {
			// A series with this ID that is already in the list is returned as it is, with no DAO
			// access.
			if (series.getID().equals(seriesID))
				return series;
		}

		SeriesDao dao = null;
		SeriesImpl series = null;
		SampleSignalMapImpl dummySignal = null;    // 遅延ロードさせるためにsignal及びsampleFlagも取得する
		try {
			dao = DaoFactory.createSeriesDao();
			dao.open();
			series = dao.selectByID(seriesID);
			if (series != null) {
				// The platform, signal map and flag map are read while the DAO is still open,
				// before finally closes it.
				series.getPlatform(); // Load platform
				series.getSampleSignalMap();
				series.getSampleFlagMap();
				// The copy is made only after all three reads succeed, so a non-null dummySignal
				// marks a series read in whole.
				dummySignal = new SampleSignalMapImpl(series.getSampleSignalMap());

				dao.updateLoadedInformation(seriesID);
			} else {
				dao.close();
				return null;
			}
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError propagates. Any other failure is logged once for each link of its
			// cause chain, and one in reading is rethrown, so a partly read series is not loaded.
			throw e;
		} catch (Throwable e) {
			Throwable e1 = e;
			while (e1 != null) {
				LOGGER.log(Level.WARNING, "load error", e1);
				e1 = e1.getCause();
				if (e1 instanceof OutOfMemoryError)
					try {
						throw e1;
					} catch (Throwable t) {
						t.printStackTrace();
					}
			}
			// dummySignal is set once the series is read whole: a later failure, to record its
			// loading, loses only the count and date of loading, and the series is loaded.
			if (dummySignal == null)
				throw new RuntimeException("Failed to load series(ID=" + seriesID + ")", e);
		} finally {
			if (dao != null)
				dao.close();
		}

		// The add clears the series that was loaded before, and then the main pane shows tab 0.
		if ((series != null) && addAfterLoaded) {
			this.add(series);

			final SubioPlatform subio = SubioPlatform.getInstance();
			final ComponentMap componentMap = subio.getComponentMap();
			final JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
			if (mainTabbedPane != null)
				mainTabbedPane.setSelectedIndex(0);
		}

		return series;
	}

	public synchronized ISeries unload(String seriesID) {
		Validate.notEmpty(seriesID, "seriesID is null or empty");

		ISeries toRemove = null;
		// Only the first series with this ID is removed; remove(Object) then disposes it.
		for (ISeries series : this) {
			if (series.getID().equals(seriesID)) {
				toRemove = series;
				break;
			}
		}
		if (toRemove != null) this.remove(toRemove);

		// Asks the JVM to collect the unloaded series; this runs even when no series matched.
		System.gc();

		return toRemove;
	}

	public synchronized void platformChanged(String platformID) throws OutOfMemoryError {
		Validate.notEmpty(platformID, "platformID is null or empty");

		final SubioPlatform subio = SubioPlatform.getInstance();
		final ComponentMap componentMap = subio.getComponentMap();
		final JTabbedPane mainTabbedPane = (JTabbedPane) componentMap.get("mainTabbedPane");
		// The selected main tab is saved and restored at the end, because remove and add switch
		// tabs on the way.
		int tabIndex = mainTabbedPane.getSelectedIndex();
		int size = this.size();
		for (int i = 0; i < size; i++) {
			SeriesImpl series = (SeriesImpl) this.get(i);
			if (platformID.equals(series.getPlatformID())) {
				String seriesID = series.getID();
				// Removing first also means load no longer finds the ID in the list, so it reads
				// the series afresh and does not return the old, disposed instance.
				this.remove(i);
				try {
					SeriesImpl newSeries = (SeriesImpl) this.load(seriesID, false);
					if (newSeries != null) {
						// Puts the reloaded series back at index i; add clears the list before
						// inserting it.
						this.add(i, newSeries);
					} else {
						// The list is one shorter, so the next series now sits at index i.
						i--;
						size--;
					}
				} catch (OutOfMemoryError e) {
					LOGGER.log(Level.SEVERE, "Failed to reload series(ID=" + seriesID + ")", e);
					throw e;
				} catch (Throwable e) {
					// The series is left out, as when none is read.
					i--;
					size--;
					Throwable e1 = e;
					while (e1 != null) {
						e1 = e1.getCause();
						if (e1 instanceof OutOfMemoryError)
							try {
								LOGGER.log(Level.SEVERE, "Failed to reload series(ID=" + seriesID + ")", e1);
								throw e1;
							} catch (Throwable t) {
								t.printStackTrace();
							}
					}
				}
			}
		}
		mainTabbedPane.setSelectedIndex(tabIndex);
		LOGGER.fine("Platform(" + platformID + ") is edited.");
	}

	/**
	 * This cast and the two below rely on the constructor's wrapping of list.
	 */
	@Override
	public void addObservableListListener(ObservableListListener listener) {
		((ObservableList<ISeries>) list).addObservableListListener(listener);
	}

	@Override
	public void removeObservableListListener(ObservableListListener listener) {
		((ObservableList<ISeries>) list).removeObservableListListener(listener);
	}

	@Override
	public boolean supportsElementPropertyChanged() {
		return ((ObservableList<ISeries>) list).supportsElementPropertyChanged();
	}
}
