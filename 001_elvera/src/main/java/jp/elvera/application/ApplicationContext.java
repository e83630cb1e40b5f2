/*
 * Holds one process-wide instance, returned by getInstance, that carries three lookup tables keyed
 * by arbitrary objects: controllers, models and Swing components. Each table is created on its
 * first getter call, and the same HashMap is handed out afterwards, so callers share and change it
 * directly. getLoadedSeriesController is a typed lookup into the controller table.
 */
package jp.elvera.application;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import jp.elvera.ui.series.LoadedSeriesController;

/**
 * ApplicationContext class.
 */
public class ApplicationContext extends AbstractBean
{
    /** instance */
    private static final ApplicationContext instance = new ApplicationContext();

    /** controller Map */
    private Map<Object, Controller<?>> controllerMap;
    /** model Map */
    private Map<Object, Object> modelMap;
    /** component Map */
    private Map<Object, Component> componentMap;

    //===========================================================================
    /**
     * constructor
     */
    private ApplicationContext()
    {
    }

    //===========================================================================
    /**
     * Get ApplicationContext.
     */
    public static ApplicationContext getInstance()
    {
        // The instance is built when the class is initialised, and the private constructor keeps
        // it the only one.
        return instance;
    }

    //===========================================================================
    /**
     * Get controller Map.
     */
    public Map<Object, Controller<?>> getControllerMap()
    {
        // Created on first use; whatever a caller stores into the returned map is seen by every
        // later caller.
        if(controllerMap == null)
            controllerMap = new HashMap<>();

        return controllerMap;
    }

    //===========================================================================
    /**
     * Get model Map.
     */
    public Map<Object, Object> getModelMap()
    {
        if(modelMap == null)
            modelMap = new HashMap<>();

        return modelMap;
    }

    //===========================================================================
    /**
     * Get component Map.
     */
    public Map<Object, Component> getComponentMap()
    {
        if(componentMap == null)
            componentMap = new HashMap<>();

        return componentMap;
    }

    //===========================================================================
    /**
     * Get LoadedSeriesController.
     */
    public LoadedSeriesController getLoadedSeriesController()
    {
        // Returns null when nothing is registered under "loadedSeriesController"; an object of
        // another type stored under that key makes the cast throw ClassCastException.
        return (LoadedSeriesController)this.getControllerMap().get("loadedSeriesController");
    }
}
