/*
 * Shows one measurement list as an icon and its name in a placeholder label and accepts drops
 * through a MeasurementListLabelDropHandler bound to this label. Every setMeasurementList call
 * stores the list and fires MEASUREMENTLIST_PROPERTY so listeners can react to both drops and
 * direct changes.
 */
package jp.elvera.framework.ui;

import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.UIManager;

import jp.elvera.framework.model.IMeasurementList;

@SuppressWarnings("serial")
public class MeasurementListDropLabel extends PlaceholderLabel {

    static final Logger LOGGER = Logger.getLogger(MeasurementListDropLabel.class.getName());

    public static final String MEASUREMENTLIST_PROPERTY = "measurementListDropLabel.region";
    
    private IMeasurementList ml;
    
	public MeasurementListDropLabel() {
        initialize();
	}
    
	public MeasurementListDropLabel(IMeasurementList ml) {
		initialize();
        setMeasurementList(ml);
	}
	
    private void initialize() {
        setTransferHandler(new MeasurementListLabelDropHandler(this));
    }
    
	public IMeasurementList getMeasurementList() {
		return this.ml;
	}
	
	/**
	 * The icon is set before the text because PlaceholderLabel.setText clears the icon only for
	 * empty text. A null list leaves the old icon and text on screen but still clears the field
	 * and fires; Component.firePropertyChange stays silent when old and new are equal and
	 * non-null.
	 */
	public void setMeasurementList(IMeasurementList ml) {
        if (ml != null) {
            final Icon icon;
            if (ml.hasValue()) {
                icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
            } else {
                icon = UIManager.getIcon("subio.measurementListIcon");
            }
            setIcon(icon);
            setText(ml.getName());
        }
        final IMeasurementList oldML = this.ml;
		this.ml = ml;
		firePropertyChange(MEASUREMENTLIST_PROPERTY, oldML, ml);
    }
	
}
