package jp.elvera.framework.model;

import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;

/**
 * Singleton implementation of {@link IRegionManager}
 * <p>
 * <code>RegionManagerImpl</code> keeps track of the currently selected region, its selection model and the region 
 * tree. Changes of the selected region are broadcast as a <code>"selectedRegion"</code> property change.
 * <p>
 * The single instance is retrieved via {@link #getInstance()}.
 */
public class RegionManagerImpl extends PropertyChangeObservable implements IRegionManager
{    
    /**
     * This variable refers to a Singleton <code>RegionManagerImpl</code> object
     */
    private static final RegionManagerImpl INSTANCE = new RegionManagerImpl();

    /**
     * The region tree
     */
    IRegionTree regionTree;

    static final Logger LOGGER = Logger.getLogger(RegionManagerImpl.class.getName());

    /**
     * Private constructor; use {@link #getInstance()}
     */
    private RegionManagerImpl() 
    {  
    }

    /**
     * Accessor for the singleton <code>RegionManagerImpl</code> object
     */
    public static RegionManagerImpl getInstance()
    {
        // The instance is created once when the class loads.
        return INSTANCE;
    }

    private final transient Object changeListener = new RegionManagerListener(this);

    /**
     * Selection model associated to the selected region
     */
    BiologicalEntrySelectionModel selectionModel = new BiologicalEntrySelectionModel();

    /**
     * Currently selected region
     */
    IRegion selectedRegion;

    /**
     * Returning the currently selected <code>IRegion</code>
     * <p>
     * @return the currently selected <code>IRegion</code>
     */
    public synchronized IRegion getSelectedRegion() {
        // Synchronized with the setter, so a reader sees the region and its cleared selection
        // together.
        return selectedRegion;
    }

    /**
     * Setting a new <code>selectedRegion</code>
     * <p>
     * The selection model is cleared and a property change is fired so that listeners can refresh their states.
     * <p> 
     * @param    newRegion a <code>IRegion</code> model
     */
    public synchronized void setSelectedRegion(IRegion newRegion)
    {
        // The previous region is kept only to be passed with the change event.
        IRegion oldSelectedRegion = selectedRegion;
        selectedRegion = newRegion;            
        // the selection and the active entry of the previous region are discarded
        selectionModel.clearSelection();
        selectionModel.setActive(null);
        // Fired last, so listeners already see the new region and an empty selection with no
        // active entry.
        firePropertyChange("selectedRegion", oldSelectedRegion, newRegion);
    }

    /**
     * Accessor of the selection model
     * <p>
     * @return the selection model
     */
    public synchronized BiologicalEntrySelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    /**
     * Accessor of the <code>regionTree</code> object
     * <p>
     * @return regionTree a <code>IRegionTree</code> object
     */
    public IRegionTree getRegionTree()
    {
        // Null until setRegionTree is called.
        return regionTree;
    }

    /**
     * Setting the <code>regionTree</code>
     * <p>
     * @param  regionTree the region tree
     */
    public void setRegionTree(IRegionTree regionTree)
    {
        this.regionTree = regionTree;
    }
}
