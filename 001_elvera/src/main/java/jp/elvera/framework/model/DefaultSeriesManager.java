/*
 * Keeps an ordered list of series that rejects null and already-present entries, alongside six
 * current selections (measurement list, profile, dataset, sample group, tree, pathway), each
 * announced to listeners as a property change. Every method declared here is synchronized on the
 * instance, so selection changes and list edits made through them don't interleave. Whenever a
 * series leaves the list through remove, removeAll or retainAll, each selection the manager holds
 * is compared with the matching selection of that series and reset to null when they are equal;
 * clear resets all six unconditionally.
 */
package jp.elvera.framework.model;

import java.util.Collection;
import java.util.logging.Logger;

import jp.elvera.framework.AbstractListStore;

public class DefaultSeriesManager extends AbstractListStore<ISeries> implements ISeriesManager {

    /**
     * logger
     */
    final static Logger logger = Logger.getLogger(DefaultSeriesManager.class.getName() );

	/**
	 * Current selections, read and written here under the instance lock; each setter fires an
	 * event named after its field with the old and new value.
	 */
	IMeasurementList		selectedMeasurementList;
	IProfile				selectedProfile;
	IDataset				selectedDataset;
	ISampleGroup			selectedSampleGroup;
	ITree					selectedTree;
	IPathway				selectedPathway;

	/**
	 * Created with a reference to this manager during construction and kept out of the serialized
	 * form by transient.
	 */
	private final transient Object handler = new SeriesManagerHelper(this);

	@Override
	public synchronized IMeasurementList getSelectedMeasurementList() {
		return selectedMeasurementList;
	}

	/**
	 * The old value is captured before assignment so the event can carry both the previous and the
	 * new selection; the other five setters follow the same pattern.
	 */
	public synchronized void setSelectedMeasurementList(IMeasurementList measurementList) {
		IMeasurementList oldValue = this.selectedMeasurementList;
		this.selectedMeasurementList = measurementList;
		firePropertyChange("selectedMeasurementList", oldValue, measurementList);
	}

	@Override
	public synchronized IProfile getSelectedProfile() {
		return selectedProfile;
	}

	public synchronized void setSelectedProfile(IProfile profile) {
		IProfile oldValue = this.selectedProfile;
		this.selectedProfile = profile;
		firePropertyChange("selectedProfile", oldValue, profile);
	}

	@Override
	public synchronized IDataset getSelectedDataset() {
		return selectedDataset;
	}

	public synchronized void setSelectedDataset(IDataset dataset) {
		IDataset oldValue = this.selectedDataset;
		this.selectedDataset = dataset;
		firePropertyChange("selectedDataset", oldValue, dataset);
	}

	@Override
	public synchronized ISampleGroup getSelectedSampleGroup() {
		return selectedSampleGroup;
	}

	public synchronized void setSelectedSampleGroup(ISampleGroup sampleGroup) {
		ISampleGroup oldValue = this.selectedSampleGroup;
		this.selectedSampleGroup = sampleGroup;
		firePropertyChange("selectedSampleGroup", oldValue, sampleGroup);
	}

	@Override
	public synchronized ITree getSelectedTree() {
		return selectedTree;
	}

	public synchronized void setSelectedTree(ITree tree) {
		ITree oldValue = this.selectedTree;
		this.selectedTree = tree;
		firePropertyChange("selectedTree", oldValue, tree);
	}
	
	@Override
	public synchronized IPathway getSelectedPathway() {
		return selectedPathway;
	}
	
    public synchronized void setSelectedPathway(IPathway pathway) {
		IPathway oldValue = this.selectedPathway;
		this.selectedPathway = pathway;
		firePropertyChange("selectedPathway", oldValue, pathway);		
    }

	public synchronized void add(int index, ISeries element) {
		// Null throws NullPointerException and a series already present throws
		// IllegalArgumentException, both before the superclass insert runs, so a rejected call
		// leaves the list unchanged.
		if (element == null) {
			throw new NullPointerException("element is nll");
		}
		if (contains(element)) {
			throw new IllegalArgumentException("element already contained");
		}
		super.add(index, element);
	}

	public synchronized boolean add(ISeries e) {
		if (e == null) {
			throw new NullPointerException("e is null");
		}
		if (contains(e)) {
			throw new IllegalArgumentException("e already contained");
		}
		return super.add(e);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends ISeries> c) {
		if (c == null) {
			throw new NullPointerException("c is null");
		}
		// Every element is checked before any is added, so one null or already-present element
		// rejects the whole collection and leaves the list unchanged.
		for (ISeries element : (Collection<ISeries>)c) {
			if (element == null) {
				throw new NullPointerException("c contains null value");
			}
			if (contains(element)) {
				throw new IllegalArgumentException("c's element is already contained in this list");
			}
		}
		return super.addAll(c);
	}

	@Override
	public synchronized boolean addAll(int index, Collection<? extends ISeries> c) {
		if (c == null) {
			throw new NullPointerException("c is null");
		}
		// Same all-or-nothing check as addAll(Collection), done before inserting at index.
		for (ISeries element : (Collection<ISeries>)c) {
			if (element == null) {
				throw new NullPointerException("c contains null value");
			}
			if (contains(element)) {
				throw new IllegalArgumentException("c's element is already contained in this");
			}
		}

		return super.addAll(index, c);
	}

	@Override
	public synchronized void clear() {
		// The list is emptied first, then all six selections are reset to null through their
		// setters so listeners are notified the usual way.
		super.clear();
		setSelectedMeasurementList(null);
		setSelectedProfile(null);
		setSelectedDataset(null);
		setSelectedSampleGroup(null);
		setSelectedTree(null);
		setSelectedPathway(null);
	}

	@Override
	public synchronized ISeries remove(int index) {
		ISeries value = super.remove(index);
		
		// A null return gives nothing to compare against, so the selections are left alone.
		if (value == null) {
			return value;
		}
		
		// Each selection held by the removed series is compared with the manager's current one.
		// For example, if the removed series' selected profile equals selectedProfile,
		// selectedProfile becomes null and fires an event, while the other five selections stay
		// unless they also match.
		IMeasurementList measurementList = value.getSelectedMeasurementList(); 
		if (measurementList != null && measurementList.equals(selectedMeasurementList)) {
			setSelectedMeasurementList(null);
		}

		IProfile profile = value.getSelectedProfile(); 
		if (profile != null && profile.equals(selectedProfile)) {
			setSelectedProfile(null);
		}

		IDataset dataset = value.getSelectedDataset(); 
		if (dataset != null && dataset.equals(selectedDataset)) {
			setSelectedDataset(null);
		}

		ISampleGroup sampleGroup = value.getSelectedSampleGroup(); 
		if (sampleGroup != null && sampleGroup.equals(selectedSampleGroup)) {
			setSelectedSampleGroup(null);
		}

		ITree tree = value.getSelectedTree(); 
		if (tree != null && tree.equals(selectedTree)) {
			setSelectedTree(null);
		}

		IPathway pathway = value.getSelectedPathway(); 
		if (pathway != null && pathway.equals(selectedPathway)) {
			setSelectedPathway(null);
		}

		return value;
	}

	@Override
	public synchronized boolean remove(Object o) {
		boolean value = super.remove(o);
		
		// Returning early when nothing was removed also keeps the ISeries cast below from running
		// on an object that was not in the list.
		if (value == false) {
			return value;
		}
		
		ISeries s = (ISeries)o;
		
		IMeasurementList measurementList = s.getSelectedMeasurementList(); 
		if (measurementList != null && measurementList.equals(selectedMeasurementList)) {
			setSelectedMeasurementList(null);
		}

		IProfile profile = s.getSelectedProfile(); 
		if (profile != null && profile.equals(selectedProfile)) {
			setSelectedProfile(null);
		}

		IDataset dataset = s.getSelectedDataset(); 
		if (dataset != null && dataset.equals(selectedDataset)) {
			setSelectedDataset(null);
		}

		ISampleGroup sampleGroup = s.getSelectedSampleGroup(); 
		if (sampleGroup != null && sampleGroup.equals(selectedSampleGroup)) {
			setSelectedSampleGroup(null);
		}

		ITree tree = s.getSelectedTree();
		if (tree != null && tree.equals(selectedTree)) {
			setSelectedTree(null);
		}

		IPathway pathway = s.getSelectedPathway(); 
		if (pathway != null && pathway.equals(selectedPathway)) {
			setSelectedPathway(null);
		}

		return value;
	}

	@Override
	public synchronized boolean removeAll(Collection c) {
		boolean value = super.removeAll(c);
		
		if (value == false) {
			return value;
		}
		
		// Once at least one removal succeeded, the loop walks all of c, including elements that
		// were not in the list; null elements are skipped.
		for (Object o : c) {
			if (o == null) {
				continue;
			}
 
			ISeries s = (ISeries)o;
			
			IMeasurementList measurementList = s.getSelectedMeasurementList(); 
			if (measurementList != null && measurementList.equals(selectedMeasurementList)) {
				setSelectedMeasurementList(null);
			}
	
			IProfile profile = s.getSelectedProfile(); 
			if (profile != null && profile.equals(selectedProfile)) {
				setSelectedProfile(null);
			}
	
			IDataset dataset = s.getSelectedDataset(); 
			if (dataset != null && dataset.equals(selectedDataset)) {
				setSelectedDataset(null);
			}
	
			ISampleGroup sampleGroup = s.getSelectedSampleGroup(); 
			if (sampleGroup != null && sampleGroup.equals(selectedSampleGroup)) {
				setSelectedSampleGroup(null);
			}
	
			ITree tree = s.getSelectedTree();
			if (tree != null && tree.equals(selectedTree)) {
				setSelectedTree(null);
			}

			IPathway pathway = s.getSelectedPathway(); 
			if (pathway != null && pathway.equals(selectedPathway)) {
				setSelectedPathway(null);
			}
		}

		return value;
	}

	@Override
	public synchronized boolean retainAll(Collection c) {
		// Selections are cleared before super.retainAll runs because the series about to be
		// dropped, those absent from c, can only be reached by iterating this list while it still
		// holds them.
		for (ISeries element : (Iterable<ISeries>)this) {
			if (c.contains(element)) {
				continue;
			}
			
			IMeasurementList measurementList = element.getSelectedMeasurementList(); 
			if (measurementList != null && measurementList.equals(selectedMeasurementList)) {
				setSelectedMeasurementList(null);
			}
	
			IProfile profile = element.getSelectedProfile(); 
			if (profile != null && profile.equals(selectedProfile)) {
				setSelectedProfile(null);
			}
	
			IDataset dataset = element.getSelectedDataset(); 
			if (dataset != null && dataset.equals(selectedDataset)) {
				setSelectedDataset(null);
			}
	
			ISampleGroup sampleGroup = element.getSelectedSampleGroup(); 
			if (sampleGroup != null && sampleGroup.equals(selectedSampleGroup)) {
				setSelectedSampleGroup(null);
			}
	
			ITree tree = element.getSelectedTree(); 
			if (tree != null && tree.equals(selectedTree)) {
				setSelectedTree(null);
			}

			IPathway pathway = element.getSelectedPathway(); 
			if (pathway != null && pathway.equals(selectedPathway)) {
				setSelectedPathway(null);
			}
		}
		return super.retainAll(c);
	}


	@Override public synchronized void platformChanged(String platform) {
	}

	@Override public synchronized ISeries load(String key) {
		return null;
	}

	@Override public synchronized ISeries unload(String key) {
		return null;
	}

}
