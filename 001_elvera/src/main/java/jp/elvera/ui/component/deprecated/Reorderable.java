package jp.elvera.ui.component.deprecated;

import java.awt.Component;

/**
 * The interface responsible for drawing and editing
 * items.
 */
@Deprecated
public interface Reorderable
{
    /**
     * Returns the component used for drawing elements.
     * This method is used to set or check the value of an item.
     *
     * @return component used for drawing elements
     */
    Component getComponent();

    /**
     * Returns the handle component used for dragging elements.
     *
     * @return handle component used for dragging elements
     */
    Component getHandleComponent();

    /**
     * Configures the component returned by getComponent
     * before this method returns.
     *
     * @param reorderableContainer component containing the elements
     * @param value value that should configure this reorder
     * @param isSelected whether the cell is to be rendered with selection highlighting
     * @param hasFocus if true, render cell appropriately.  For example, put
     * a special border on the cell, if the cell can be edited, render in
     * the color used to indicate editing
     */
    void updateComponent(ReorderableContainer reorderableContainer,
                         Object value,
                         boolean isSelected,
                         boolean hasFocus);

    /**
     * Returns the model of this component.
     * @return the model of this component
     */
    Object getModel();

    /**
     * Sets the model of this component.
     * @param model model of this component.
     */
    void setModel(Object model);

    /**
     * Disposes this Reorderable object.
     */
    void dispose();
}
