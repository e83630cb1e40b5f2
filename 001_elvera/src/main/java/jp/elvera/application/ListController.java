/*
 * Keeps an ObservableList of elements together with a selection made of stored row indices plus
 * one lead element held in selectedElement. Each selection mutator validates its input and edits
 * the index list. It then reports through "selectedElements" and "selectedElement" property
 * events, and the latter is sent only when the lead really changes. Adding a JTableBinding also
 * adds a read-only companion binding that feeds the table's selected element into
 * setSelectedElement, and setSelectedIndex pushes the selection back into bound tables. A listener
 * on the list selects the last inserted element after inserts and clears the whole selection after
 * removals.
 */
package jp.elvera.application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.observablecollections.ObservableListListener;
import org.jdesktop.swingbinding.JTableBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * List controller class.
 */
public class ListController<E> extends ObjectController<E>
{
    /** list */
    private ObservableList<E> list;
    /** selected index list */
    private final List<Integer> selectedIndexList = new ArrayList<>();
    /** observable list listener */
    private final ObservableListListener observableListListener = new ObservableListHandler();

    /** JTable selected element property */
    private Property<JTable, E> jTableSelectedElementProperty;
    /** list selected element property */
    private Property<ListController<E>, E> selectedElementProperty;

    //===========================================================================
    /**
     * constructor
     */
    public ListController()
    {
        // The backing list starts empty and is wrapped so that inserts and removals reach
        // observableListListener, which adjusts the selection; setList later moves this listener
        // to a replacement list.
        list = ObservableCollections.observableList((List<E>)new ArrayList<E>());
        list.addObservableListListener(observableListListener);
    }

    //===========================================================================
    /**
     * Get selected element.
     */
    @Override
    public E getSelectedElement()
    {
        return selectedElement;
    }

    //===========================================================================
    /**
     * Set selected element.
     * @param se selected element
     */
    @Override
    public void setSelectedElement(E se)
    {
        // Selecting the current lead again returns with no events. An element the list does not
        // contain is silently ignored, so passing null only has an effect when the list itself
        // holds null.
        if(isSameValue(se, selectedElement))
            return;

        if(!list.contains(se))
            return;

        E oldValue = selectedElement;
        selectedElement = se;
        // Here selectedElement is announced before selectedElements, the reverse of the order used
        // by the index-based setters.
        fireSelectedElementPropertyChange(oldValue, selectedElement);

        List<E> oldValues = getSelectedElements();
        selectedIndexList.clear();
        // indexOf yields the first equal element, so with duplicates the first copy's row is
        // stored; e.g. in [a, b, a], selecting a stores index 0.
        selectedIndexList.add(list.indexOf(se));

        if(!isSameValue(oldValues, selectedIndexList))
            firePropertyChange("selectedElements", oldValues, getSelectedElements());
    }

    //===========================================================================
    /**
     * Add binding.
     * @param binding binding
     */
    @Override
    public void addBinding(Binding binding)
    {
        if(binding instanceof JTableBinding)
        {
            JTableBinding tb = (JTableBinding)binding;

            if(tb.getTargetObject() instanceof JTable)
            {
                JTable table = (JTable)tb.getTargetObject();

                if(jTableSelectedElementProperty == null)
                {
                    // Both property objects are created once and reused for every table;
                    // removeBinding finds a table's companion binding by comparing against this
                    // same instance.
                    jTableSelectedElementProperty = BeanProperty.create("selectedElement_IGNORE_ADJUSTING");
                    selectedElementProperty = BeanProperty.create("selectedElement");
                }

                // keep this controller's selected element in step with the table's selection
                Binding b = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, table, jTableSelectedElementProperty, this, selectedElementProperty);
                // The companion is registered before the table binding itself, and its READ
                // strategy copies only from table to controller.
                super.addBinding(b);
            }
        }

        super.addBinding(binding);
    }

    //===========================================================================
    /**
     * Remove binding.
     * @param binding binding
     */
    @Override
    public void removeBinding(Binding binding)
    {
        // For a table binding, the companion READ binding from addBinding is found by its source
        // (the same JTable) and by identity of the shared source property. The first match is
        // removed, and then the given binding is removed too.
        if((binding instanceof JTableBinding) && (binding.getTargetObject() instanceof JTable))
        {
            for(Binding b : bindingGroup.getBindings())
            {
                if((b.getSourceObject() == binding.getTargetObject()) && (b.getSourceProperty() == jTableSelectedElementProperty))
                {
                    super.removeBinding(b);
                    break;
                }
            }
        }

        super.removeBinding(binding);
    }

    //===========================================================================
    /**
     * Get list.
     */
    public ObservableList<E> getList()
    {
        return list;
    }

    //===========================================================================
    /**
     * Set list.
     * @param list list
     */
    public void setList(ObservableList<E> list)
    {
        // A null list is refused with IllegalArgumentException; passing the list already held
        // returns before any event.
        if(list == null)
            throw new IllegalArgumentException();

        // Only the same list instance is ignored; it keeps its listener.
        if(this.list == list)
            return;

        ObservableList<E> oldValue = this.list;
        // The listener is moved so that only the current list's inserts and removals change the
        // selection.
        oldValue.removeObservableListListener(observableListListener);
        this.list = list;
        list.addObservableListListener(observableListListener);

        // Stored indices referred to the old list, so they are dropped; for this reset only the
        // selectedElement event is offered, and it fires when the lead changes.
        selectedIndexList.clear();
        E oldSelectedElement = selectedElement;
        selectedElement = null;
        fireSelectedElementPropertyChange(oldSelectedElement, selectedElement);

        if(!isSameValue(oldValue, list))
            firePropertyChange("list", oldValue, list);
    }

    //===========================================================================
    /**
     * Get selected elements.
     * @return selected elements
     */
    public List<E> getSelectedElements()
    {
        // Each stored index is read from the current list. The result is a fresh copy wrapped
        // read-only, so later selection changes do not alter it and writing to it throws
        // UnsupportedOperationException.
        List<E> selectedElementList = new ArrayList<>();

        for(int index : selectedIndexList)
            selectedElementList.add(list.get(index));

        return Collections.unmodifiableList(selectedElementList);
    }

    //===========================================================================
    /**
     * Set selected elements.
     * @param c selected elements
     */
    public void setSelectedElements(Collection<E> c)
    {
        // A null collection or any element missing from the list throws IllegalArgumentException
        // before anything changes.
        if((c != null) && list.containsAll(c))
        {
            List<Integer> newSelectedIndexList = new ArrayList<>();

            for(E e : c)
            {
                // indexOf gives the first occurrence, so equal elements collapse onto one row and
                // the contains check drops repeats.
                int index = list.indexOf(e);

                if(!newSelectedIndexList.contains(index))
                    newSelectedIndexList.add(index);
            }

            // Example: list [a, b, c] and input [c, a, c] give indices [2, 0], then [0, 2] after
            // sorting; the lead becomes c, the element at the highest selected index.
            Collections.sort(newSelectedIndexList);

            // An unchanged selection returns here without any events.
            if(selectedIndexList.equals(newSelectedIndexList))
                return;

            List<E> oldValues = getSelectedElements();

            selectedIndexList.clear();
            selectedIndexList.addAll(newSelectedIndexList);

            firePropertyChange("selectedElements", oldValues, getSelectedElements());

            E oldValue = selectedElement;
            // An empty input collection clears the selection and leaves the lead null.
            selectedElement = selectedIndexList.isEmpty() ? null : list.get(selectedIndexList.get(selectedIndexList.size() - 1));
            fireSelectedElementPropertyChange(oldValue, selectedElement);
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    //===========================================================================
    /**
     * Clear selected elements.
     */
    public void clearSelection()
    {
        // Old values skip indices at or past the current size because this method also runs after
        // elements were removed. With five rows and row 4 selected, one removal leaves four rows,
        // and row 4 is left out instead of making list.get throw.
        boolean wasEmpty = selectedIndexList.isEmpty();
        List<E> oldValues = new ArrayList<>();

        for(int index : selectedIndexList)
            if(index < list.size())
                oldValues.add(list.get(index));

        selectedIndexList.clear();

        // selectedElements is announced only when something had been selected; the lead event is
        // still offered and fires only if the lead changes.
        if(!wasEmpty)
            firePropertyChange("selectedElements", Collections.unmodifiableList(oldValues), getSelectedElements());

        E oldValue = selectedElement;
        selectedElement = null;
        fireSelectedElementPropertyChange(oldValue, selectedElement);

        for(Binding b : bindingGroup.getBindings())
        {
            if((b instanceof JTableBinding) && (b.getTargetObject() instanceof JTable))
            {
                JTable targetObject = (JTable)b.getTargetObject();
            }
        }
    }

    //===========================================================================
    /**
     * Get selected index.
     * @return selected index
     */
    public int getSelectedIndex()
    {
        // Returns the first index of the lead, not the smallest selected index: after selecting 1
        // and then addSelectedIndex(3) it returns 3. When the lead was cleared by a removal while
        // other rows stay selected, indexOf(null) gives -1 unless the list holds null.
        if(selectedIndexList.isEmpty())
            return -1;
        else
            return list.indexOf(selectedElement);
    }

    //===========================================================================
    /**
     * Set selected index.
     * @param index selected index
     */
    public void setSelectedIndex(int index)
    {
        // Only 0 to size-1 is accepted; re-selecting the sole selected index returns without
        // events.
        if((index < 0) || (list.size() <= index))
            throw new IllegalArgumentException();

        if((selectedIndexList.size() == 1) && (selectedIndexList.get(0) == index))
            return;

        List<E> oldValues = getSelectedElements();

        selectedIndexList.clear();
        selectedIndexList.add(index);

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        E oldValue = selectedElement;
        selectedElement = list.get(index);
        fireSelectedElementPropertyChange(oldValue, selectedElement);

        // After the events, each bound JTable gets the same single row selected and an edit
        // started in its column 0.
        for(Binding b : bindingGroup.getBindings())
        {
            if((b instanceof JTableBinding) && (b.getTargetObject() instanceof JTable))
            {
                JTable table = (JTable)b.getTargetObject();

                if(table != null)
                {
                    table.setRowSelectionInterval(index, index);
                    table.editCellAt(index, 0);
                }
            }
        }
    }

    //===========================================================================
    /**
     * Get selected indices.
     * @return selected indices
     */
    public int[] getSelectedIndices()
    {
        // Returns a new array in the stored order, so callers may change it without touching the
        // selection.
        int[] indices = new int[selectedIndexList.size()];

        for(int i = 0, size = selectedIndexList.size(); i < size; i++)
            indices[i] = selectedIndexList.get(i);

        return indices;
    }

    //===========================================================================
    /**
     * Set selected indices.
     * @param c selected indices
     */
    public void setSelectedIndices(Collection<Integer> c)
    {
        // Every index is range-checked before any state changes, so one bad index leaves the
        // selection untouched; duplicates are dropped and the rest sorted.
        if(c == null)
            throw new IllegalArgumentException();

        List<Integer> newSelectedIndexList = new ArrayList<>();
        int size = list.size();

        for(int index : c)
        {
            if((index < 0) || (size <= index))
                throw new IllegalArgumentException();

            if(!newSelectedIndexList.contains(index))
                newSelectedIndexList.add(index);
        }

        Collections.sort(newSelectedIndexList);

        if(selectedIndexList.equals(newSelectedIndexList))
            throw new IllegalArgumentException();

        List<E> oldValues = getSelectedElements();

        selectedIndexList.clear();
        selectedIndexList.addAll(newSelectedIndexList);

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        E oldValue = selectedElement;
        // The lead becomes the element at the highest new index; an empty collection leaves the
        // lead null.
        selectedElement = selectedIndexList.isEmpty() ? null : list.get(selectedIndexList.get(selectedIndexList.size() - 1));
        fireSelectedElementPropertyChange(oldValue, selectedElement);
    }

    //===========================================================================
    /**
     * Set selected indices.
     * @param indices selected indices
     */
    public void setSelectedIndices(int[] indices)
    {
        // Duplicates are dropped here; range checks are left to the collection overload.
        if(indices == null)
            throw new IllegalArgumentException();

        List<Integer> newSelectedIndexList = new ArrayList<>();

        for(int index : indices)
            if(!newSelectedIndexList.contains(index))
                newSelectedIndexList.add(index);

        setSelectedIndices(newSelectedIndexList);
    }

    //===========================================================================
    /**
     * Test whether selected index or not.
     * @param index the index
     */
    public boolean isSelectedIndex(int index)
    {
        // The int is boxed, so contains compares stored indices by value.
        return selectedIndexList.contains(index);
    }

    //===========================================================================
    /**
     * Test whether selected element or not.
     * @param selectedElement selected element
     * @return true selected element
     */
    public boolean isSelectedElement(E selectedElement)
    {
        // Only the first equal element's row is checked: with [a, b, a] and only index 2 selected,
        // isSelectedElement(a) is false.
        if(!list.contains(selectedElement))
            return false;

        return isSelectedIndex(list.indexOf(selectedElement));
    }

    //===========================================================================
    /**
     * Test whether selected element is empty or not.
     */
    public boolean isSelectionEmpty()
    {
        return selectedIndexList.isEmpty();
    }

    //===========================================================================
    /**
     * Add selected index.
     * @param index the index
     */
    public void addSelectedIndex(int index)
    {
        // Range-checked, and an already selected index is a no-op. The lead becomes the added
        // element even when it is not the highest: with [1, 4] selected, adding 2 gives [1, 2, 4]
        // and the lead list.get(2).
        if((index < 0) || (list.size() <= index))
            throw new IllegalArgumentException();

        if(selectedIndexList.contains(index))
            return;

        List<E> oldValues = getSelectedElements();

        selectedIndexList.add(index);
        Collections.sort(selectedIndexList);

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        E oldValue = selectedElement;
        selectedElement = list.get(index);
        fireSelectedElementPropertyChange(oldValue, selectedElement);
    }

    //===========================================================================
    /**
     * Remove selection index.
     * @param index the index
     */
    public void removeSelectedIndex(int index)
    {
        // The range check applies even to rows that are not selected; an in-range unselected index
        // returns without events.
        if((index < 0) || (list.size() <= index))
            throw new IllegalArgumentException();

        if(!selectedIndexList.contains(index))
            return;

        List<E> oldValues = getSelectedElements();

        // Boxing picks List.remove(Object), which deletes the matching value; a plain int would
        // call remove(int) and delete by position.
        selectedIndexList.remove(Integer.valueOf(index));

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        // The lead is cleared only when its row is the removed one, and no other selected row is
        // promoted, so the selection can stay non-empty with a null lead.
        if(list.indexOf(selectedElement) == index)
        {
            E oldValue = selectedElement;
            selectedElement = null;
            fireSelectedElementPropertyChange(oldValue, selectedElement);
        }
    }

    //===========================================================================
    /**
     * Add selected indices.
     * @param c selected indices
     */
    public void addSelectedIndices(Collection<Integer> c)
    {
        // Null throws, an empty collection is a no-op, and every index is range-checked before any
        // change.
        if(c == null)
            throw new IllegalArgumentException();

        if(c.isEmpty())
            return;

        List<Integer> toAddIndexList = new ArrayList<>();

        int size = list.size();

        for(int index : c)
        {
            if((index < 0) || (size <= index))
                throw new IllegalArgumentException();

            if(!toAddIndexList.contains(index))
                toAddIndexList.add(index);
        }

        // If every requested row is already selected, nothing changes and no event fires.
        if(selectedIndexList.containsAll(toAddIndexList))
            return;

        Collections.sort(toAddIndexList);

        List<E> oldValues = getSelectedElements();

        for(int index : toAddIndexList)
            if(!selectedIndexList.contains(index))
                selectedIndexList.add(index);

        Collections.sort(selectedIndexList);

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        E oldValue = selectedElement;
        // The lead is the highest requested index, even if that row was already selected: with [0,
        // 5] selected, adding [3, 5] gives [0, 3, 5] and the lead list.get(5).
        selectedElement = list.get(toAddIndexList.get(toAddIndexList.size() - 1));
        fireSelectedElementPropertyChange(oldValue, selectedElement);
    }

    //===========================================================================
    /**
     * Add selected indices.
     * @param indices selected indices
     */
    public void addSelectedIndices(int[] indices)
    {
        if(indices == null)
            throw new IllegalArgumentException();

        List<Integer> toAddIndexList = new ArrayList<>();

        for(int index : indices)
            if(!toAddIndexList.contains(index))
                toAddIndexList.add(index);

        addSelectedIndices(toAddIndexList);
    }

    //===========================================================================
    /**
     * Remove selected indices.
     * @param c selected indices
     */
    public void removeSelectedIndices(Collection<Integer> c)
    {
        // Null throws. An empty collection, or one naming any row not currently selected, makes
        // the whole call a no-op: with [1, 2] selected, removing [2, 3] changes nothing.
        if(c == null)
            throw new IllegalArgumentException();

        if(c.isEmpty())
            return;

        if(!selectedIndexList.containsAll(c))
            return;

        int size = list.size();

        for(int index : c)
            if((index < 0) || (size <= index))
                throw new IllegalArgumentException();

        List<E> oldValues = getSelectedElements();

        // removeAll compares Integer values, so indices are removed by value, not by position.
        selectedIndexList.removeAll(c);

        firePropertyChange("selectedElements", oldValues, getSelectedElements());

        // The lead is cleared when its row is among those removed; the loop stops at the first
        // hit, so the event fires once.
        for(int index : c)
        {
            if(list.indexOf(selectedElement) == index)
            {
                E oldValue = selectedElement;
                selectedElement = null;
                fireSelectedElementPropertyChange(oldValue, selectedElement);
                break;
            }
        }
    }

    //===========================================================================
    /**
     * Remove selected indices.
     * @param indices selected indices
     */
    public void removeSelectedIndices(int[] indices)
    {
        // Duplicates are dropped here, and the checks and no-op rules of the collection overload
        // apply.
        if(indices == null)
            throw new IllegalArgumentException();

        List<Integer> toRemoveIndexList = new ArrayList<>();

        for(int index : indices)
            if(!toRemoveIndexList.contains(index))
                toRemoveIndexList.add(index);

        removeSelectedIndices(toRemoveIndexList);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param targetJTable target table
     * @return JTableBinding
     */
    public JTableBinding<E, List<E>, JTable> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    JTable targetJTable
    )
    {
        // These first overloads pass the list object held now as the source. Those taking a source
        // object and property read their rows from there, so this controller's list is not
        // involved in them.
        return SwingBindings.createJTableBinding(strategy, list, targetJTable);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param targetJTable target table
     * @param name name
     * @return JTableBinding
     */
    public JTableBinding<E, List<E>, JTable> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    JTable targetJTable,
    String name
    )
    {
        return SwingBindings.createJTableBinding(strategy, list, targetJTable, name);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param targetObject target object
     * @param targetJTableProperty property
     * @return JTableBinding
     */
    public <TS> JTableBinding<E, List<E>, TS> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    TS targetObject,
    Property<TS, ? extends JTable> targetJTableProperty
    )
    {
        return SwingBindings.createJTableBinding(strategy, list, targetObject, targetJTableProperty);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param targetObject target object
     * @param targetJTableProperty property
     * @param name name
     * @return JTableBinding
     */
    public <TS> JTableBinding<E, List<E>, TS> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    TS targetObject,
    Property<TS, ? extends JTable> targetJTableProperty,
    String name
    )
    {
        return SwingBindings.createJTableBinding(strategy, list, targetObject, targetJTableProperty, name);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param sourceObject source object
     * @param sourceListProperty list property
     * @param targetJTable target table
     * @return JTableBinding
     */
    public <SS> JTableBinding<E, SS, JTable> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    SS sourceObject,
    Property<SS, List<E>> sourceListProperty,
    JTable targetJTable
    )
    {
        return SwingBindings.createJTableBinding(strategy, sourceObject, sourceListProperty, targetJTable);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param sourceObject source object
     * @param sourceListProperty list property
     * @param targetJTable target table
     * @param name name
     * @return JTableBinding
     */
    public <SS> JTableBinding<E, SS, JTable> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    SS sourceObject,
    Property<SS, List<E>> sourceListProperty,
    JTable targetJTable,
    String name
    )
    {
        return SwingBindings.createJTableBinding(strategy, sourceObject, sourceListProperty, targetJTable, name);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param sourceObject source object
     * @param sourceListProperty list property
     * @param targetObject target object
     * @param targetJTableProperty JTable property
     * @return JTableBinding
     */
    public <SS, TS> JTableBinding<E, SS, TS> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    SS sourceObject,
    Property<SS, List<E>> sourceListProperty,
    TS targetObject,
    Property<TS, ? extends JTable> targetJTableProperty
    )
    {
        return SwingBindings.createJTableBinding(strategy, sourceObject, sourceListProperty, targetObject, targetJTableProperty);
    }

    //===========================================================================
    /**
     * Create JTableBinding.
     * @param strategy strategy
     * @param sourceObject source object
     * @param sourceListProperty list property
     * @param targetObject target object
     * @param targetJTableProperty JTable property
     * @param name name
     * @return JTableBinding
     */
    public <SS, TS> JTableBinding<E, SS, TS> createJTableBinding(AutoBinding.UpdateStrategy strategy,
    SS sourceObject,
    Property<SS, List<E>> sourceListProperty,
    TS targetObject,
    Property<TS, ? extends JTable> targetJTableProperty,
    String name
    )
    {
        return SwingBindings.createJTableBinding(strategy, sourceObject, sourceListProperty, targetObject, targetJTableProperty, name);
    }

    //===========================================================================
    /**
     * Fire selected element property change.
     * @param oldValue Old value
     * @param newValue New value
     */
    private void fireSelectedElementPropertyChange(E oldValue, E newValue)
    {
        // Shared by every setter, so a lead that has not changed never produces a selectedElement
        // event.
        if(isSameValue(oldValue, newValue))
            return;

        firePropertyChange("selectedElement", oldValue, newValue);
    }

    //===========================================================================
    /**
     * Observable list handler class.
     */
    private final class ObservableListHandler implements ObservableListListener
    {

        /**
         * Property changes inside an element and in-place replacements leave the selection as it
         * is.
         */
        public void listElementPropertyChanged(ObservableList list, int index)
        {
        }

        public void listElementReplaced(ObservableList list, int index, Object oldElement)
        {
        }

        public void listElementsAdded(ObservableList list, int index, int length)
        {
            // The last inserted element becomes the single selection; for 3 elements added at
            // index 2 that is list.get(4). When it is already the selected element, only the
            // stored indices are reset to it; otherwise setSelectedElement applies.
            E added = (E)list.get(index + length - 1);

            if(!selectedIndexList.isEmpty() && isSameValue(added, selectedElement))
            {
                List<E> oldValues = getSelectedElements();
                selectedIndexList.clear();
                // ListController.this.list is named because the parameter shadows the field; the
                // listener is attached only to the current list, so both refer to the same list.
                selectedIndexList.add(ListController.this.list.indexOf(added));
                firePropertyChange("selectedElements", oldValues, getSelectedElements());
            } else
            {
                setSelectedElement(added);
            }
        }

        public void listElementsRemoved(ObservableList list, int index, List oldElements)
        {
            // Any removal clears the whole selection, because stored indices may now point at
            // shifted or missing rows.
            clearSelection();
        }
    }
}
