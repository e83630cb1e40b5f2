/*
 * Combines the fastp options text area with a preset row. Presets load once from the store into an
 * ordered map, and the combo box always lists Default first, then the map's names. Apply fills the
 * text from the selected preset, with built-in options for Default. Save as Preset stores the
 * current text under a stripped name, and Delete removes the selected preset. Both set a flag, and
 * savePresets writes the map only while that flag is set.
 */
package jp.elvera.framework.rnaseq.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The fastp options text with named presets: choose one to fill the text, save the text under a
 * name, or delete a preset. Preset changes are written by savePresets.
 */
public class FastpOptionsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String DEFAULT = "Default";
	private static final String DEFAULT_OPTIONS = "--compression=9 --verbose --detect_adapter_for_pe --trim_poly_g "
			+ "--cut_front --cut_tail --cut_mean_quality=20 --unqualified_percent_limit=20 --length_required=30";

	private final FastpPresetStore store;
	private final LinkedHashMap<String, String> presets = new LinkedHashMap<>();
	private final JComboBox<String> names = new JComboBox<>();
	/**
	 * Set by saving or deleting a preset, and cleared only after a successful write, so a failed
	 * savePresets keeps it set and a later call tries again.
	 */
	private boolean changed;

	public FastpOptionsPanel(JTextArea options, FastpPresetStore store) {
		super(new BorderLayout(0, 4));
		this.store = store;
		options.setLineWrap(true);
		options.setWrapStyleWord(true);
		options.setRows(3);
		add(new JScrollPane(options), BorderLayout.CENTER);
		String problem = null;
		try {
			presets.putAll(store.load());
		} catch (IOException e) {
			// A load failure leaves the map empty. The panel still builds and shows the message
			// beside the buttons.
			problem = e.getMessage();
		}
		refreshNames();
		JButton apply = new JButton("Apply");
		apply.addActionListener(event -> {
			String name = (String) names.getSelectedItem();
			// Default always gives the built-in constant. A name missing from the map, such as a
			// null selection, keeps the current text.
			options.setText(DEFAULT.equals(name) ? DEFAULT_OPTIONS : presets.getOrDefault(name, options.getText()));
			options.setCaretPosition(0);
		});
		JButton saveAs = new JButton("Save as Preset\u2026");
		saveAs.addActionListener(event -> {
			String name = JOptionPane.showInputDialog(this, "Preset name:", "Save fastp Options",
					JOptionPane.PLAIN_MESSAGE);
			// Default is refused even with surrounding spaces. Saving under an existing name
			// replaces that preset's text and keeps its place in the order.
			if (name == null || name.isBlank() || DEFAULT.equals(name.strip())) {
				return;
			}
			presets.put(name.strip(), options.getText());
			changed = true;
			refreshNames();
			names.setSelectedItem(name.strip());
		});
		JButton delete = new JButton("Delete");
		delete.addActionListener(event -> {
			// remove returns null when the selected name is not in the map, and then neither the
			// flag nor the list changes.
			if (presets.remove(names.getSelectedItem()) != null) {
				changed = true;
				refreshNames();
			}
		});
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		row.add(new JLabel("Preset"));
		row.add(names);
		row.add(apply);
		row.add(saveAs);
		row.add(delete);
		if (problem != null) {
			row.add(new JLabel("(presets unavailable: " + problem + ")"));
		}
		add(row, BorderLayout.SOUTH);
	}

	/**
	 * Writes changed presets to the store.
	 *
	 * @throws UncheckedIOException when they cannot be written
	 */
	public void savePresets() {
		if (!changed) {
			return;
		}
		try {
			store.save(presets);
			changed = false;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void refreshNames() {
		// Clearing the model drops the selection, and the first item added, Default, becomes
		// selected. That is why saving selects the new name again afterwards.
		names.removeAllItems();
		names.addItem(DEFAULT);
		presets.keySet().forEach(names::addItem);
	}
}
