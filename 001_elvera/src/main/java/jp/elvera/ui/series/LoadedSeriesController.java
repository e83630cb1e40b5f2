/*
 * Holds the current selection of a loaded-series view: four tree nodes and five model objects (a
 * dataset, a sample group, a measurement list, a clustered tree and a profile). Each one has a
 * synchronized getter and a setter that fires a property change carrying the old and new values,
 * so bound listeners can follow the selection. The list, binding and selection calls used in main
 * come from ListController. main is a standalone run on the Swing event thread: it registers a
 * controller and an observable series list in the shared ApplicationContext and loads one series
 * through a SeriesDao. It then binds that list to a LoadedSeriesTable and selects its first row
 * once the frame is visible.
 */
package jp.elvera.ui.series;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jp.elvera.application.ApplicationContext;
import jp.elvera.application.ListController;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultProfile;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SeriesAppModel;
import jp.elvera.ui.component.ComponentUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.swingbinding.JTableBinding;

public class LoadedSeriesController extends ListController<SeriesAppModel> {

	/**
	 * Key for this controller in the ApplicationContext controller map. main stores the controller
	 * under it and later looks it up again with the same key.
	 */
	public static final String NAME = "loadedSeriesController";

	/**
	 * The selected node in each of four kinds of series tree item. These are kept apart from the
	 * model objects below.
	 */
	private SeriesItemTreeNode selectedDatasetTreeNode;
	private SeriesItemTreeNode selectedMeasurementListTreeNode;
	private SeriesItemTreeNode selectedTreeTreeNode;
	private SeriesItemTreeNode selectedProfileTreeNode;
	private DatasetImpl selectedDataset;
	private SampleGroupImpl selectedSampleGroup;
	private DefaultMeasurementList selectedMeasurementList;
	private ClusteredTree selectedTree;
	private DefaultProfile selectedProfile;

	/**
	 * Getters and setters lock this controller, so a value set on one thread is visible to a
	 * getter on another. A setter fires its change event while still holding the lock.
	 */
	public synchronized SeriesItemTreeNode getSelectedDatasetTreeNode() {
		return selectedDatasetTreeNode;
	}

	/**
	 * Every setter follows this pattern: keep the old value, assign the new one, then fire an
	 * event whose name is the property name. Renaming a property without updating that string
	 * stops listeners bound to it from being notified.
	 */
	public synchronized void setSelectedDatasetTreeNode(final SeriesItemTreeNode node) {
		final SeriesItemTreeNode oldValue = this.selectedDatasetTreeNode;
		this.selectedDatasetTreeNode = node;
		firePropertyChange("selectedDatasetTreeNode", oldValue, node);
	}

	public synchronized SeriesItemTreeNode getSelectedMeasurementListTreeNode() {
		return selectedMeasurementListTreeNode;
	}

	public synchronized void setSelectedMeasurementListTreeNode(final SeriesItemTreeNode node) {
		final SeriesItemTreeNode oldValue = this.selectedMeasurementListTreeNode;
		this.selectedMeasurementListTreeNode = node;
		firePropertyChange("selectedMeasurementListTreeNode", oldValue, node);
	}

	public synchronized SeriesItemTreeNode getSelectedTreeTreeNode() {
		return selectedTreeTreeNode;
	}

	public synchronized void setSelectedTreeTreeNode(final SeriesItemTreeNode node) {
		final SeriesItemTreeNode oldValue = this.selectedTreeTreeNode;
		this.selectedTreeTreeNode = node;
		firePropertyChange("selectedTreeTreeNode", oldValue, node);
	}

	public synchronized SeriesItemTreeNode getSelectedProfileTreeNode() {
		return selectedProfileTreeNode;
	}

	public synchronized void setSelectedProfileTreeNode(final SeriesItemTreeNode node) {
		final SeriesItemTreeNode oldValue = this.selectedProfileTreeNode;
		this.selectedProfileTreeNode = node;
		firePropertyChange("selectedProfileTreeNode", oldValue, node);
	}

	public synchronized DatasetImpl getSelectedDataset() {
		return selectedDataset;
	}

	public synchronized void setSelectedDataset(final DatasetImpl dataset) {
		final DatasetImpl oldValue = this.selectedDataset;
		this.selectedDataset = dataset;
		firePropertyChange("selectedDataset", oldValue, dataset);
	}

	public synchronized SampleGroupImpl getSelectedSampleGroup() {
		return selectedSampleGroup;
	}

	public synchronized void setSelectedSampleGroup(final SampleGroupImpl sampleGroup) {
		final SampleGroupImpl oldValue = this.selectedSampleGroup;
		this.selectedSampleGroup = sampleGroup;
		firePropertyChange("selectedSampleGroup", oldValue, sampleGroup);
	}

	public synchronized DefaultMeasurementList getSelectedMeasurementList() {
		return selectedMeasurementList;
	}

	public synchronized void setSelectedMeasurementList(final DefaultMeasurementList measurementList) {
		final DefaultMeasurementList oldValue = this.selectedMeasurementList;
		this.selectedMeasurementList = measurementList;
		firePropertyChange("selectedMeasurementList", oldValue, measurementList);
	}

	public synchronized ClusteredTree getSelectedTree() {
		return selectedTree;
	}

	public synchronized void setSelectedTree(final ClusteredTree tree) {
		final ClusteredTree oldValue = this.selectedTree;
		this.selectedTree = tree;
		firePropertyChange("selectedTree", oldValue, tree);
	}

	public synchronized DefaultProfile getSelectedProfile() {
		return selectedProfile;
	}

	public synchronized void setSelectedProfile(final DefaultProfile profile) {
		final DefaultProfile oldValue = this.selectedProfile;
		this.selectedProfile = profile;
		firePropertyChange("selectedProfile", oldValue, profile);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				ComponentUtilities.installDefaults();
				// An observable list reports its additions to listeners, which a plain ArrayList
				// does not.
				ObservableList<SeriesAppModel> seriesList = ObservableCollections.observableList(new ArrayList<SeriesAppModel>());
				ApplicationContext context = ApplicationContext.getInstance();
				context.getControllerMap().put(LoadedSeriesController.NAME, new LoadedSeriesController());
				context.getModelMap().put("loadedSeriesList", seriesList);
				// The finally block closes the DAO even when open or selectByID throws. A result
				// that is not a SeriesAppModel fails at the cast.
				SeriesDao dao = DaoFactory.createSeriesDao();
				try {
					dao.open();
					SeriesAppModel series1 = (SeriesAppModel)dao.selectByID("SE1");
					seriesList.add(series1);
				} finally {
					dao.close();
				}
				JFrame frame = new JFrame();
				JTable table = new LoadedSeriesTable();
				frame.add(table);
				// The controller and list are read back with the same keys they were stored under,
				// so those keys must match the earlier puts.
				ApplicationContext context1 = ApplicationContext.getInstance();
				LoadedSeriesController controller = (LoadedSeriesController)context1.getControllerMap().get(LoadedSeriesController.NAME);
				@SuppressWarnings("unchecked")
				ObservableList<SeriesAppModel> seriesList1 = (ObservableList<SeriesAppModel> )context1.getModelMap().get("loadedSeriesList");
				// The list is handed to the controller before the table binding is created from
				// it.
				controller.setList(seriesList1);
				// READ_ONCE reads the source values once, when bind runs.
				JTableBinding tb = controller.createJTableBinding(AutoBinding.UpdateStrategy.READ_ONCE, table);
				// The table gets one column with an empty header, bound to the "model" property of
				// each list element.
				tb.addColumnBinding(BeanProperty.create("model")).setColumnName("");
				controller.addBinding(tb);
				controller.bind();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(300, 600);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				// Row 0 is selected only after bind and after the frame is shown. At this point
				// the list holds the single loaded series.
				controller.setSelectedIndex(0);
			}

		});
	}

}
