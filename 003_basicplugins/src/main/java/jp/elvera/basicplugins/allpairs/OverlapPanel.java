/*
 * Lays out one row: the lower and upper bound fields around a label, a count of satisfying
 * measurements, and the preview and save buttons, all bound to one OverlapModel. The fields edit
 * the model's documents directly and the buttons use the model's button models, so the model
 * decides when they are enabled. A change listener on the model refreshes the count label, enables
 * the row only when counts are loaded, and then enables the buttons only if some ID matched.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

class OverlapPanel extends JPanel {
	
	final OverlapModel model = new OverlapModel();
    private final JLabel satisfyingLabel = new JLabel("0");
    
    OverlapPanel() {
    	
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        this.add(this.createDocumentField(this.model.getLowerDocument()));
        final String leq = new String(Character.toChars(0x2264));
        this.add(new JLabel(String.join(" ", leq, "Overlaps", leq)));
        this.add(this.createDocumentField(this.model.getUpperDocument()));
        this.add(Box.createHorizontalStrut(10));
        this.add(new JLabel("# satisfying:"));
        this.add(Box.createHorizontalStrut(5));
        this.add(this.satisfyingLabel);
        
        this.add(Box.createHorizontalStrut(10));
        this.add(Box.createHorizontalGlue());
        
        final JButton previewOverlapsButton = new JButton(new PreviewOverlapsAction(this));
        this.add(previewOverlapsButton);
        // The button's model is replaced by the OverlapModel's shared button model, so
        // setButtonsEnabled on the model controls this button.
        previewOverlapsButton.setModel(this.model.getPreviewButtonModel());
        
        final JButton saveOverlapsButton = new JButton(new SaveOverlapsAction(this));
        this.add(saveOverlapsButton);
        saveOverlapsButton.setModel(this.model.getSaveButtonModel());
        
        this.model.addChangeListener(e -> {
        	final int numberOfSatisfying = this.model.getOverlapCount();
        	this.satisfyingLabel.setText(new DecimalFormat("###,###").format(numberOfSatisfying));
        	// The order matters: enabling the panel enables every child, the buttons included, so
        	// the buttons are set again next to reflect whether any ID matched.
        	this.setEnabled(!this.model.isMeasurementMapEmpty());
        	this.model.setButtonsEnabled(0 < numberOfSatisfying);
        });
    	
    }
    
    public OverlapModel getModel() {
    	return this.model;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	// Each direct child takes the same state, so the fields, labels and buttons follow the
    	// panel.
    	Arrays.stream(this.getComponents()).forEach(c -> c.setEnabled(enabled));
    }
    
    private JTextField createDocumentField(Document document) {
        final JTextField comp = new JTextField(4);
        comp.setDocument(document);
        // Setting the maximum and minimum size to the preferred size of a four-column field keeps
        // BoxLayout from stretching or squeezing it.
        final Dimension dim = comp.getPreferredSize();
        comp.setMaximumSize(dim);
        comp.setMinimumSize(dim);
        comp.setHorizontalAlignment(JTextField.RIGHT);

        return comp;
    }
    
}
