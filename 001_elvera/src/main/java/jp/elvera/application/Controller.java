package jp.elvera.application;

import java.util.List;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingListener;

/**
 * Controller interface.
 */
public interface Controller<E>
{

    //===========================================================================
    /**
     * Get selected element.
     */
    public E getSelectedElement();

    //===========================================================================
    /**
     * Set selected element.
     * @param se selected element
     */
    public void setSelectedElement(E se);

    //===========================================================================
    /**
     * Add binding.
     * @param binding binding
     */
    public void addBinding(Binding binding);

    //===========================================================================
    /**
     * Remove binding.
     * @param binding binding
     */
    public void removeBinding(Binding binding);

    //===========================================================================
    /**
     * Get binding.
     * @param name binding name
     * @return binding
     */
    public Binding getBinding(String name);

    //===========================================================================
    /**
     * Get all binding.
     * @return binding list
     */
    public List<Binding> getBindings();

    //===========================================================================
    /**
     * Bind all bindings.
     */
    public void bind();

    /**
     * Unbind all bindings.
     */
    public void unbind();

    //===========================================================================
    /**
     * Add binding listener.
     */
    public void addBindingListener(BindingListener bl);

    /**
     * Remove binding listener
     */
    public void removeBindingListener(BindingListener bl);

    /**
     * Get all binding listeners.
     */
    public BindingListener[] getBindingListeners();
}
