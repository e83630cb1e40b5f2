package jp.elvera.ui.component.deprecated;

import java.awt.Color;

/**
 * <p>
 * A variable-length ordered container of {@link Reorderable} objects.
 * </p>
 */
@Deprecated
public interface ReorderableContainer
{
    /**
     * Returns the background color.
     * @return the background color
     */
    Color getBackground();

    /**
     * Sets the background color.
     * @param background the new color for the background
     */
    void setBackground(Color background);

    /**
     * Gets the foreground color.
     * @return the foreground color of this component
     */
    Color getForeground();

    /**
     * Sets the foreground color.
     * @param foreground the color to become this component's foreground color
     */
    void setForeground(Color foreground);

    /**
     * Returns the background color of selected items in this container.
     * @return the background color of selected items
     */
    public Color getSelectionBackground();

    /**
     * Sets the background color of selected items in this container.
     * @param selectionBackground the new color for the background
     *        of selected items in this container.
     */
    public void setSelectionBackground(Color selectionBackground);

    /**
     * Gets the foreground color of selected items in this container.
     * @return the foreground color of selected items in this container
     */
    public Color getSelectionForeground();

    /**
     * Sets the foreground color of selected items in this container.
     * @param selectionForeground the color to become the foreground
     *        color of selected items.
     */
    public void setSelectionForeground(Color selectionForeground);

    /**
     * Returns the current ReorderableFactory that corresponds to the specified modelClass.
     * @param modelClass type of model
     * @see #setReorderableFactory
     * @return the ReorderableFactory
     */
    ReorderableFactory getReorderableFactory(Class<?> modelClass);

    /**
     * Register the ReorderableFactory associated with the type of model.
     *
     * @param modelClass type of model
     * @param factory the factory that takes a model
     *        in that type (and constraints) and returns a factory
     *        of that can display the model's value.
     * @see #getReorderableFactory
     */
    void setReorderableFactory(Class<?> modelClass, ReorderableFactory factory);

    /**
     * Returns the dragEnabled property.
     * @return the value of the dragEnabled property
     */
    boolean getDragEnabled();

    /**
     * Sets the dragEnabled property,
     * which must be <code>true</code> to enable
     * automatic drag handling (the first part of drag and drop)
     * on this component.
     *
     * @param b the value to set the <code>dragEnabled</code> property to
     */
    void setDragEnabled(boolean b);
}
