/*
 * Holds the per-model-class factories, selection colours and drag flag for a Swing panel whose
 * children are reordered. Factory lookup climbs the model's superclass chain, so one registration
 * serves a whole class hierarchy. Children enter and leave only through the protected internal
 * methods. These call the JPanel container methods directly and so bypass the public overrides
 * here.
 */
package jp.elvera.ui.component.deprecated;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Panel base for reorderable containers. The public add overloads, remove(int) and removeAll throw,
 * so subclasses change children only through the addInternal and removeInternal methods.
 * remove(Component) takes the child out, as a new parent does when the child is added to it.
 */
@Deprecated
public abstract class AbstractReorderableContainer extends JPanel implements ReorderableContainer
{
    /**
     * A mapping between models and Reorderable factories.
     */
    protected Map<Class<?>, ReorderableFactory> reorderableFactoryByClass = new HashMap<>();

    /**
     * Selection background color.
     */
    protected Color selectionBackground;

    /**
     * Selection foreground color.
     */
    protected Color selectionForeground;

    /**
     * DropLine color.
     */
    protected Color dropLineColor;

    /**
     * Default cursor for container.
     */
    protected Cursor defaultCursor;

    /**
     * The grab cursor.
     */
    protected Cursor grabCursor;

    /**
     * The grabbing cursor.
     */
    protected Cursor grabbingCursor;

    private boolean dragEnabled = false;

    /**
     * Checks the exact class first, then recurses on each superclass until a factory is found or
     * the chain ends; implemented interfaces are never consulted. Example: with a factory
     * registered only for Number, a lookup for Integer misses Integer, then hits Number. A chain
     * that ends without a hit returns null, and for an interface only that interface itself is
     * checked.
     */
    @Override
    public ReorderableFactory getReorderableFactory(Class<?> modelClass)
    {
        if (modelClass == null)
            return null;
        ReorderableFactory factory = reorderableFactoryByClass.get(modelClass);
        if (factory != null)
            return factory;
        return getReorderableFactory(modelClass.getSuperclass());
    }

    /**
     * A null factory deletes the registration, so a later lookup for that class falls through to
     * its superclasses' factories.
     */
    @Override
    public void setReorderableFactory(Class<?> modelClass, ReorderableFactory factory)
    {
        if (factory != null)
            reorderableFactoryByClass.put(modelClass, factory);
        else
            reorderableFactoryByClass.remove(modelClass);
    }

    @Override
    public Color getSelectionBackground()
    {
        return selectionBackground;
    }

    @Override
    public void setSelectionBackground(Color selectionBackground)
    {
        Color oldValue = this.selectionBackground;
        this.selectionBackground = selectionBackground;
        // Component.firePropertyChange notifies listeners only when the old and new colours
        // differ, so setting the same colour again is silent.
        firePropertyChange("selectionBackground", oldValue, selectionBackground);
    }

    @Override
    public Color getSelectionForeground()
    {
        return selectionForeground;
    }

    @Override
    public void setSelectionForeground(Color selectionForeground)
    {
        Color oldValue = this.selectionForeground;
        this.selectionForeground = selectionForeground;
        firePropertyChange("selectionForeground", oldValue, selectionForeground);
    }

    @Override
    public Component add(Component comp, int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Component comp, Object constraints, int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Component comp, Object constraints)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Component add(Component comp)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Component add(String name, Component comp)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Component comp)
    {
        removeInternal(comp);
    }

    @Override
    public void remove(int index)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAll()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getDragEnabled()
    {
        return dragEnabled;
    }

    /**
     * The flag is only stored; nothing in this class reads it to start or stop dragging.
     */
    @Override
    public void setDragEnabled(boolean b)
    {
        this.dragEnabled = b;
    }

    /**
     * The addInternal overloads reach JPanel's add methods through super, which skips the throwing
     * overrides, so subclasses can still insert children.
     */
    protected Component addInternal(Component comp, int index)
    {
        return super.add(comp, index);
    }

    protected void addInternal(Component comp, Object constraints, int index)
    {
        super.add(comp, constraints, index);
    }

    protected void addInternal(Component comp, Object constraints)
    {
        super.add(comp, constraints);
    }

    protected Component addInternal(Component comp)
    {
        return super.add(comp);
    }

    protected Component addInternal(String name, Component comp)
    {
        return super.add(name, comp);
    }

    protected void removeInternal(Component comp)
    {
        // The inherited remove(Component) calls the throwing remove(int) above, so the child is
        // taken out by its index here.
        int index = getComponentZOrder(comp);
        // A component that is not a child has a negative z-order, so removing it does nothing
        // instead of failing.
        if (index >= 0)
            super.remove(index);
    }

    /**
     * Goes to the container's remove(int), which throws when the index is out of range.
     */
    protected void removeInternal(int index)
    {
        super.remove(index);
    }

    protected void removeAllInternal()
    {
        super.removeAll();
    }
}
