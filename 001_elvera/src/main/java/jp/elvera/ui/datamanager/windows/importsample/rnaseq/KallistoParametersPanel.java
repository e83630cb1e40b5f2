/*
 * Swing panel that edits the kallisto fragment length (mean and SD, for single-end reads) and the
 * strand setting held in a KallistoPreference. Fields are filled from the preference when the
 * panel is built. readType enables the fragment fields and the note only for single-end input, and
 * running disables every nested control while a run is active. save commits the typed text and
 * writes all three values back before validating them. The compare button only runs the callback
 * the caller supplies.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.NumberFormatter;

final class KallistoParametersPanel extends JPanel {
	private final KallistoPreference preference; private final JFormattedTextField mean,sd; private final JComboBox<String> strand; private final JLabel note;
	/**
	 * The strand choices must match the strings stored by save and the "Unstranded" default in
	 * KallistoPreference; a stored value not in the list leaves the combo box on its first item.
	 */
	KallistoParametersPanel(KallistoPreference preference,Runnable compare){super(new BorderLayout()); this.preference=preference; mean=field(preference.mean()); sd=field(preference.sd()); strand=new JComboBox<>(new String[]{"Unstranded","FR","RF"}); strand.setSelectedItem(preference.strand());
		JPanel fragment=new JPanel(new FlowLayout(FlowLayout.LEFT,5,0)); JPanel parameters=new JPanel(new GridBagLayout());
		fragment.add(new JLabel("Single End: mean fragment length (bp)")); fragment.add(mean); fragment.add(new JLabel("SD (bp)")); fragment.add(sd);
		note=new JLabel("<html><div style='width: 240px'>Defaults are assumed values. If Bioanalyzer or other measurements provide the mean and SD of fragment length excluding adapters, enter those values.</div></html>");
		// The note sits in a second column with weightx 1, so it takes the spare width beside the
		// fragment fields.
		GridBagConstraints c=new GridBagConstraints(); c.anchor=GridBagConstraints.NORTHWEST; c.insets=new Insets(5,0,5,0); parameters.add(fragment,c); c.gridx=1; c.weightx=1; c.insets=new Insets(5,12,5,10); parameters.add(note,c);
		JPanel strandings=new JPanel(new FlowLayout(FlowLayout.LEFT)); strandings.add(new JLabel("Strand")); strandings.add(strand); JButton compare_button=new JButton("Compare strand conditions…"); compare_button.addActionListener(event->compare.run()); strandings.add(compare_button); strandings.add(new JLabel("Comparison uses about 10,000 reads (or read pairs)."));
		JPanel component=new JPanel(); component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));
		component.add(parameters); component.add(strandings); add(component,BorderLayout.NORTH); }
	/**
	 * Accepts doubles from 0.001 to 1,000,000 in a locale-independent format with '.' as the
	 * decimal point and up to 15 decimals, so 180 shows as 180 and 180.5 as 180.5; text outside
	 * that range is not committed.
	 */
	private static JFormattedTextField field(double value){NumberFormatter format=new NumberFormatter(new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(Locale.ROOT)));format.setValueClass(Double.class);format.setMinimum(.001);format.setMaximum(1_000_000.);JFormattedTextField f=new JFormattedTextField(format);f.setColumns(8);f.setHorizontalAlignment(SwingConstants.RIGHT);f.setValue(value);return f;}
	void readType(boolean single){mean.setEnabled(single);sd.setEnabled(single);note.setVisible(single);}
	/**
	 * The argument means a run is in progress, so true disables the controls and false re-enables
	 * them; the recursion also reaches controls inside nested panels.
	 */
	void running(boolean enabled){setChildrenEnabled(this,!enabled);}
	private static void setChildrenEnabled(Container container,boolean enabled){for(Component component:container.getComponents()){component.setEnabled(enabled);if(component instanceof Container child)setChildrenEnabled(child,enabled);}}
	/**
	 * commitEdit turns pending text into a value first, since getValue otherwise returns the last
	 * committed number. Unparsable text becomes IllegalArgumentException before anything is
	 * stored. validateSingleEnd rereads the values just stored.
	 */
	void save(){try{mean.commitEdit();sd.commitEdit();}catch(ParseException e){throw new IllegalArgumentException("Invalid fragment length",e);}preference.put("fragmentMean",((Number)mean.getValue()).doubleValue());preference.put("fragmentSd",((Number)sd.getValue()).doubleValue());preference.put("strand",strand.getSelectedItem());preference.validateSingleEnd();}
}
