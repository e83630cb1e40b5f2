/*
 * Swing panel with two radio buttons in one ButtonGroup, Count (selected at start) and TPM. Each
 * button has two labelled rows beneath it, showing which signal goes to Ch1 Raw Signal and which
 * to Ch1 Reserved, and an HTML note sits at the bottom. All positions come from SpringLayout
 * constraints, each tied to a component placed before it, so the whole layout follows from the
 * Count button. Vertical gaps and indents differ between Windows and other systems. Only the TPM
 * button is kept as a field, read through isTpmSelected.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

import org.apache.commons.lang3.SystemUtils;

public class SelectRnaSeqFastqSignalPanel extends JPanel {

	/**************************************************************************
	 * 
	 * Variables
	 * 
	 **************************************************************************/
	private final JRadioButton tpmRadioButton;

	/**************************************************************************
	 * 
	 * Constructor
	 * 
	 **************************************************************************/
	public SelectRnaSeqFastqSignalPanel() {
		final SpringLayout layout = new SpringLayout();

		this.setLayout(layout);

		{
			// Create the components
			final ButtonGroup buttonGroup = new ButtonGroup();

			// Count starts selected, so isTpmSelected returns false until the user picks TPM.
			final JRadioButton countRadioButton = new JRadioButton("Count", true);
			this.add(countRadioButton);
			buttonGroup.add(countRadioButton);
			final JLabel countCh1RawSignalTypeLabel = new JLabel("Ch1 Raw Signal:");
			this.add(countCh1RawSignalTypeLabel);
			final JLabel countCh1RawSignalValueLabel = new JLabel("Count");
			this.add(countCh1RawSignalValueLabel);
			final JLabel countCh1ReservedTypeLabel = new JLabel("Ch1 Reserved:");
			this.add(countCh1ReservedTypeLabel);
			final JLabel countCh1ReservedValueLabel = new JLabel("TPM");
			this.add(countCh1ReservedValueLabel);

			tpmRadioButton = new JRadioButton("TPM", false);
			this.add(tpmRadioButton);
			buttonGroup.add(tpmRadioButton);
			final JLabel tpmCh1RawSignalTypeLabel = new JLabel("Ch1 Raw Signal:");
			this.add(tpmCh1RawSignalTypeLabel);
			final JLabel tpmCh1RawSignalValueLabel = new JLabel("TPM");
			this.add(tpmCh1RawSignalValueLabel);
			final JLabel tpmCh1ReservedTypeLabel = new JLabel("Ch1 Reserved:");
			this.add(tpmCh1ReservedTypeLabel);
			final JLabel tpmCh1ReservedValueLabel = new JLabel("Count");
			this.add(tpmCh1ReservedValueLabel);

			final String html = "The Ch1 Raw Signal is processed to generate Processed Signals, which you use in the data analysis."
					+ "<br/>" + "On the other hand, Ch1 Reserved is only for visualization and filtering.";
			final JEditorPane editorPane = FrameworkComponentUtilities.createHtmlMessage(html);
			this.add(editorPane);

			// Create the constraints
			layout.putConstraint(SpringLayout.NORTH, countRadioButton, 15, SpringLayout.NORTH, this);
			// The Count button is anchored 15 px below and 10 px right of the panel's top-left
			// corner, and every other component hangs off it through the chain of constraints.
			layout.putConstraint(SpringLayout.WEST, countRadioButton, 10, SpringLayout.WEST, this);

			// Windows uses a 3 px gap and a 21 px indent from the button's west edge; other
			// systems use 5 px and 28 px, and the same 3/5 split repeats for every row below.
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(SpringLayout.NORTH, countCh1RawSignalTypeLabel, 3, SpringLayout.SOUTH,
						countRadioButton);
				layout.putConstraint(SpringLayout.WEST, countCh1RawSignalTypeLabel, 21, SpringLayout.WEST,
						countRadioButton);
			} else {
				layout.putConstraint(SpringLayout.NORTH, countCh1RawSignalTypeLabel, 5, SpringLayout.SOUTH,
						countRadioButton);
				layout.putConstraint(SpringLayout.WEST, countCh1RawSignalTypeLabel, 28, SpringLayout.WEST,
						countRadioButton);
			}
			// Values sit on their label's baseline, 10 px right of the label's east edge, so text
			// in a row lines up even though labels and values are separate components.
			layout.putConstraint(SpringLayout.BASELINE, countCh1RawSignalValueLabel, 0, SpringLayout.BASELINE,
					countCh1RawSignalTypeLabel);
			layout.putConstraint(SpringLayout.WEST, countCh1RawSignalValueLabel, 10, SpringLayout.EAST,
					countCh1RawSignalTypeLabel);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(SpringLayout.NORTH, countCh1ReservedTypeLabel, 3, SpringLayout.SOUTH,
						countCh1RawSignalTypeLabel);
			} else {
				layout.putConstraint(SpringLayout.NORTH, countCh1ReservedTypeLabel, 5, SpringLayout.SOUTH,
						countCh1RawSignalTypeLabel);
			}
			layout.putConstraint(SpringLayout.WEST, countCh1ReservedTypeLabel, 0, SpringLayout.WEST,
					countCh1RawSignalTypeLabel);
			layout.putConstraint(SpringLayout.BASELINE, countCh1ReservedValueLabel, 0, SpringLayout.BASELINE,
					countCh1ReservedTypeLabel);
			// The reserved value takes the raw-signal value's west edge rather than its own
			// label's, so both values share one left edge.
			layout.putConstraint(SpringLayout.WEST, countCh1ReservedValueLabel, 0, SpringLayout.WEST,
					countCh1RawSignalValueLabel);

			// The TPM block begins 15 px below the last Count row and shares the Count button's
			// left edge.
			layout.putConstraint(SpringLayout.NORTH, tpmRadioButton, 15, SpringLayout.SOUTH, countCh1ReservedTypeLabel);
			layout.putConstraint(SpringLayout.WEST, tpmRadioButton, 0, SpringLayout.WEST, countRadioButton);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(SpringLayout.NORTH, tpmCh1RawSignalTypeLabel, 3, SpringLayout.SOUTH,
						tpmRadioButton);
			} else {
				layout.putConstraint(SpringLayout.NORTH, tpmCh1RawSignalTypeLabel, 5, SpringLayout.SOUTH,
						tpmRadioButton);
			}
			// The TPM rows reuse the west edges of the Count rows, so labels and values form
			// single columns across both blocks.
			layout.putConstraint(SpringLayout.WEST, tpmCh1RawSignalTypeLabel, 0, SpringLayout.WEST,
					countCh1RawSignalTypeLabel);
			layout.putConstraint(SpringLayout.BASELINE, tpmCh1RawSignalValueLabel, 0, SpringLayout.BASELINE,
					tpmCh1RawSignalTypeLabel);
			layout.putConstraint(SpringLayout.WEST, tpmCh1RawSignalValueLabel, 0, SpringLayout.WEST,
					countCh1RawSignalValueLabel);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(SpringLayout.NORTH, tpmCh1ReservedTypeLabel, 3, SpringLayout.SOUTH,
						tpmCh1RawSignalTypeLabel);
			} else {
				layout.putConstraint(SpringLayout.NORTH, tpmCh1ReservedTypeLabel, 5, SpringLayout.SOUTH,
						tpmCh1RawSignalTypeLabel);
			}
			layout.putConstraint(SpringLayout.WEST, tpmCh1ReservedTypeLabel, 0, SpringLayout.WEST,
					tpmCh1RawSignalTypeLabel);
			layout.putConstraint(SpringLayout.BASELINE, tpmCh1ReservedValueLabel, 0, SpringLayout.BASELINE,
					tpmCh1ReservedTypeLabel);
			layout.putConstraint(SpringLayout.WEST, tpmCh1ReservedValueLabel, 0, SpringLayout.WEST,
					tpmCh1RawSignalValueLabel);

			// The note sits 20 px below the last TPM row, flush with the buttons on Windows and 8
			// px further right elsewhere.
			layout.putConstraint(SpringLayout.NORTH, editorPane, 20, SpringLayout.SOUTH, tpmCh1ReservedTypeLabel);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(SpringLayout.WEST, editorPane, 0, SpringLayout.WEST, countRadioButton);
			} else {
				layout.putConstraint(SpringLayout.WEST, editorPane, 8, SpringLayout.WEST, countRadioButton);
			}
		}
	}

	/**
	 * Package-private, so it can be read from SelectRnaSeqFastqSignalDescriptor when the step
	 * hides; false means Count is selected.
	 */
	boolean isTpmSelected() {
		return tpmRadioButton.isSelected();
	}
}
