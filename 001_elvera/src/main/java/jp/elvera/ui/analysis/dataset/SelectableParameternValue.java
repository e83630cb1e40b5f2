/*
 * Pairs a ParameterImpl with a selected flag through ISelectable, so a list can show the parameter
 * and toggle its flag. toString delegates to the parameter, so a list displays the parameter's own
 * text.
 */
package jp.elvera.ui.analysis.dataset;

import java.io.Serializable;

import jp.elvera.framework.model.ISelectable;
import jp.elvera.model.ParameterImpl;

/**
 * 選択状態を持つパラメータ.
 */
public class SelectableParameternValue implements ISelectable, Serializable {

    private ParameterImpl parameter;
    
    private Boolean value;
    
    public SelectableParameternValue(ParameterImpl parameter, Boolean value) {
        this.parameter = parameter;
        this.value = value;
    }
    
    /**
     * Entries created with this constructor start unselected.
     */
    public SelectableParameternValue(ParameterImpl parameter) {
        this(parameter, false);
    }
    
    /**
     * @return parameter
     */
    public ParameterImpl getParameter() {
        return parameter;
    }

    /**
     * @param parameter セットする parameter
     */
    public void setParameter(ParameterImpl parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        return parameter.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelected() {
        // Unboxes the stored Boolean flag to a boolean.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSelected(boolean value) {
        this.value = value;
    }
    

}
