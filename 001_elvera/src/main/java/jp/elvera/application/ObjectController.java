/*
 * Keeps one selected element as an observable bean property and acts as the source side of Beans
 * Binding links. setSelectedElement fires a "selectedElement" change only when the new value
 * differs, so bound targets update on real changes. Each createAutoBinding overload builds an
 * AutoBinding with this controller as source and registers it in the single bindingGroup.
 * addBinding, removeBinding, bind, unbind and the listener methods all delegate to that same
 * group. Bindings are created or added first, then activated together through bind() and released
 * together through unbind().
 */
package jp.elvera.application;

import java.util.List;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.BindingListener;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

/**
 * Beans Binding を使っているクラスです。
 * <br>
 * ユーザーインタフェースと直接つながったコントローラを実装する際に継承させるクラスです。
 * 作成したバインディングは内部のバインディンググループで管理します。
 */
public class ObjectController<E> extends AbstractBean implements Controller<E> {

    // entity properties
    protected E selectedElement;

    /**
     * One group owns every binding made or added through this controller; it is final, so
     * subclasses and callers always reach the same group.
     */
    protected final BindingGroup bindingGroup = new BindingGroup();

    @Override
    public E getSelectedElement() {
        return selectedElement;
    }

    @Override
    public void setSelectedElement(final E element) {
        // Returning early means listeners never get an event whose old and new values count as the
        // same under isSameValue.
        if (isSameValue(element, this.selectedElement)) {
            return;
        }
        // The previous value is captured before the field is overwritten so the event carries
        // both; reversing these steps would report the new value as the old one.
        final E oldValue = this.selectedElement;
        this.selectedElement = element;
        // The name must match the property path a BeanProperty uses, here "selectedElement", or
        // bindings on that property will not see the change.
        firePropertyChange("selectedElement", oldValue, this.selectedElement);
    }

    /**
     * このコントローラをソースとするバインディングを作成し、バインディンググループに追加します。
     * 
     * @see org.jdesktop.beansbinding.Bindings#createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy,
     *      java.lang.Object, org.jdesktop.beansbinding.Property, java.lang.Object, org.jdesktop.beansbinding.Property)
     */
    public <SV, TS, TV> AutoBinding<ObjectController<E>, SV, TS, TV> createAutoBinding(
            final AutoBinding.UpdateStrategy strategy,
            final Property<ObjectController<E>, SV> sourceProperty, final TS targetObject,
            final Property<TS, TV> targetProperty) {

        // this is passed as the source object, so sourceProperty is read from and written to this
        // controller.
        final AutoBinding<ObjectController<E>, SV, TS, TV> binding = Bindings
                .createAutoBinding(strategy, this, sourceProperty, targetObject, targetProperty);
        this.bindingGroup.addBinding(binding);
        return binding;
    }

    /**
     * このコントローラをソースとする名前付きバインディングを作成し、バインディンググループに追加します。
     * 
     * @see org.jdesktop.beansbinding.Bindings#createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy,
     *      java.lang.Object, org.jdesktop.beansbinding.Property, java.lang.Object, org.jdesktop.beansbinding.Property,
     *      java.lang.String)
     */
    public <SV, TS, TV> AutoBinding<ObjectController<E>, SV, TS, TV> createAutoBinding(
            final AutoBinding.UpdateStrategy strategy,
            final Property<ObjectController<E>, SV> sourceProperty, final TS targetObject,
            final Property<TS, TV> targetProperty, final String name) {

        // A name already used by another binding in the group makes addBinding reject this one, so
        // names must be unique per controller.
        final AutoBinding<ObjectController<E>, SV, TS, TV> binding = Bindings.createAutoBinding(
                strategy, this, sourceProperty, targetObject, targetProperty, name);
        this.bindingGroup.addBinding(binding);
        return binding;
    }

    /**
     * このコントローラ自身をソースの値とするバインディングを作成し、バインディンググループに追加します。
     * 
     * @see org.jdesktop.beansbinding.Bindings#createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy,
     *      java.lang.Object, java.lang.Object, org.jdesktop.beansbinding.Property)
     */
    public <TS, TV> AutoBinding<ObjectController<E>, ObjectController<E>, TS, TV> createAutoBinding(
            final AutoBinding.UpdateStrategy strategy, final TS targetObject,
            final Property<TS, TV> targetProperty) {

        // With no source property, the whole controller object is the source value delivered to
        // targetProperty.
        final AutoBinding<ObjectController<E>, ObjectController<E>, TS, TV> binding = Bindings
                .createAutoBinding(strategy, this, targetObject, targetProperty);
        this.bindingGroup.addBinding(binding);
        return binding;
    }

    /**
     * このコントローラ自身をソースの値とする名前付きバインディングを作成し、バインディンググループに追加します。
     * 
     * @see org.jdesktop.beansbinding.Bindings#createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy,
     *      java.lang.Object, java.lang.Object, org.jdesktop.beansbinding.Property, java.lang.String)
     */
    public <TS, TV> AutoBinding<ObjectController<E>, ObjectController<E>, TS, TV> createAutoBinding(
            final AutoBinding.UpdateStrategy strategy, final TS targetObject,
            final Property<TS, TV> targetProperty, final String name) {

        final AutoBinding<ObjectController<E>, ObjectController<E>, TS, TV> binding = Bindings
                .createAutoBinding(strategy, this, targetObject, targetProperty, name);
        this.bindingGroup.addBinding(binding);
        return binding;
    }

    @Override
    public void addBinding(final Binding binding) {
        // A null binding is ignored here instead of being handed to the group.
        if (null == binding)
            return;
        this.bindingGroup.addBinding(binding);
    }

    @Override
    public void removeBinding(final Binding binding) {
        if (null == binding)
            return;
        this.bindingGroup.removeBinding(binding);
    }

    @Override
    public Binding getBinding(final String name) {
        // Null is rejected with a NullPointerException before the group is consulted.
        if (name == null) {
            throw new NullPointerException();
        }
        return bindingGroup.getBinding(name);
    }

    @Override
    public List<Binding> getBindings() {
        return bindingGroup.getBindings();
    }

    @Override
    public void bind() {
        // Acts on the bindings in the group at the moment of the call, so bindings added
        // afterwards need another bind() call.
        bindingGroup.bind();
    }

    @Override
    public void unbind() {
        bindingGroup.unbind();
    }

    @Override
    public void addBindingListener(final BindingListener listener) {
        // Null listeners are silently ignored, as addBinding does for null bindings.
        if (null == listener)
            return;
        bindingGroup.addBindingListener(listener);
    }

    @Override
    public void removeBindingListener(final BindingListener listener) {
        if (null == listener)
            return;
        bindingGroup.removeBindingListener(listener);
    }

    @Override
    public BindingListener[] getBindingListeners() {
        return bindingGroup.getBindingListeners();
    }

}
