/*
 * Shows a read-only dialog that summarises the settings used for a sample import, one two-column
 * row per setting, with a right-aligned name and its value. Rows are grouped under three "Option"
 * headings, each drawn by createOptionTitleBox as a short etched line, a label, and a line filling
 * the rest of the width. Cutoff and reference-track rows appear only when their use flags are set,
 * and the Option 3 rows depend on the reduce way. Callers construct the dialog and then call
 * showWindow, which sizes, centres and shows it. The close button disposes the dialog.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.datamanager.windows.importsample.ReduceNumberWay;

public class SampleImportInformationWindow extends JDialog {

	public SampleImportInformationWindow(Window owner, SampleImportInformation info) {
		// DOCUMENT_MODAL blocks input to the owner's window tree while the dialog is shown, so
		// setVisible(true) in showWindow does not return until the dialog is closed.
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
		initialize(info);
	}

	private void initialize(SampleImportInformation info) {
		this.setTitle("Sample Import Information");
		Container container = getContentPane();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		container.add(new InformationPanel("File Format:", info.getSampleFileFormat()));
		container.add(new InformationPanel(" Import Signals For Same IDs:", info.getSameIDTreat()));

		new JSeparator();
		container.add(createOptionTitleBox("Option 1:"));
		// The greater and less cutoffs are checked separately, so zero, one or both cutoff rows
		// can appear under Option 1.
		if (info.isUseGreaterCutoff()) {
			container.add(new InformationPanel(" Greater Cutoff:", String.valueOf(info.getGreaterCutoff())));
		}
		if (info.isUseLessCutoff()) {
			container.add(new InformationPanel(" Less Cutoff:", String.valueOf(info.getLessCutoff())));
		}

		container.add(createOptionTitleBox("Option 2:"));
		// The four reference-track rows are added together or not at all, so Option 1 or Option 2
		// can show only its heading.
		if (info.isUseReferenceTrack()) {
			container.add(new InformationPanel(" Filter:", info.getFilterKind()));
			container.add(new InformationPanel(" Reference Track:", info.getReferenceTrack()));
			container.add(new InformationPanel(" Distance:", String.valueOf(info.getDistance())));
			container.add(new InformationPanel(" Fringe:", String.valueOf(info.getFringe())));
		}

		container.add(createOptionTitleBox("Option 3:"));
		container.add(new InformationPanel(" Import:", info.getReduceWay().toString()));
		// Any reduce way other than INTERVALS or BINS falls to the default case and shows only the
		// Import row.
		switch (info.getReduceWay()) {
		case INTERVALS:
			container.add(new InformationPanel(" Maximum Gap:", String.valueOf(info.getMaxGap())));
			container.add(new InformationPanel(" Minimum Size:", String.valueOf(info.getMinSize())));
			container.add(
					new InformationPanel(" Strand:", info.isConsiderStrand() ? "Consider" : "Ignore"));
			if (info.isConvertToAbsoluteValuesSelected()) {
				container.add(new InformationPanel(" Score:", "Convert to absolute values"));
			}
			break;
		case BINS:
			container.add(new InformationPanel(" Bin:", String.valueOf(info.getBin())));
			// The strand setting for bins is a nullable Boolean: null means no Strand row, and it
			// is unboxed only after the null check.
			Boolean considerBinStrand = info.getConsiderBinStrand();
			if(considerBinStrand != null) {
				container.add(new InformationPanel(" Strand:", considerBinStrand ? "Consider" : "Ignore"));
			}
			if (info.isConvertToAbsoluteValuesSelected()) {
				container.add(new InformationPanel(" Score:", "Convert to absolute values"));
			}
			if (info.isWeightingByLength()) {
				// When both absolute conversion and weighting are selected, the weighting row gets
				// an empty name so it reads as a second value under the one "Score:" label; with
				// only weighting selected it carries the label itself.
				String name = info.isConvertToAbsoluteValuesSelected() ? "" : " Score:";
				container.add(new InformationPanel(name, "Weighting by length"));
			}
			break;
		default:
			break;
		}

		JPanel buttonPanel = new JPanel();
		container.add(buttonPanel);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The glue takes up the free width, so the close button sits at the right edge.
		buttonPanel.add(Box.createGlue());
		JButton closeButton = new JButton("close");
		buttonPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				SampleImportInformationWindow.this.dispose();
			}

		});
	}

	public void showWindow() {
		// pack must run before setLocationRelativeTo(null), so that the dialog is centred on the
		// screen using its final size.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * GridLayout(1, 2) gives the name and value cells equal width, which lines up the values of
	 * all rows in one column.
	 */
	private class InformationPanel extends JPanel {
		InformationPanel(String name, String value) {
			setLayout(new GridLayout(1, 2));
			JLabel nameLabel = new JLabel(name);
			nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			nameLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			add(nameLabel);
			JLabel valueLabel = new JLabel(value);
			valueLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			add(valueLabel);
		}
	}

	/**
	 * Builds a heading row of a fixed 20-pixel etched line, the label, and a second line that
	 * stretches over the remaining width.
	 */
	private Box createOptionTitleBox(String name) {
		Box box = Box.createHorizontalBox();

		Box separator1 = Box.createHorizontalBox();
		separator1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		separator1.setPreferredSize(new Dimension(20, 2));
		separator1.setMaximumSize(new Dimension(20, 2));
		box.add(separator1);

		JLabel label = new JLabel(name);
		box.add(label);

		// 残り
		Box separator2 = Box.createHorizontalBox();
		separator2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// A maximum width of Short.MAX_VALUE lets the horizontal box give this line all leftover
		// space, while the height stays 2 pixels.
		separator2.setMaximumSize(new Dimension(Short.MAX_VALUE, 2));
		box.add(separator2);

		return box;
	}


	/**
	 * テスト実行用
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {
		// Builds a sample with every flag set and shows it on the event dispatch thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				SampleImportInformation info = new SampleImportInformation();

				// File Format
				info.setSampleFileFormat("file format");

				// Import Signals For Same IDs
				info.setSameIDTreat("Mean");

				// Cutoff
				info.setUseGreaterCutoff(true);
				info.setGreaterCutoff(20.1f);
				info.setUseLessCutoff(true);
				info.setLessCutoff(-10.1f);

				// Reduce Numbers
				info.setReduceWay(ReduceNumberWay.INTERVALS);
				info.setMaxGap(200);
				info.setMinSize(1000);
				info.setConsiderStrand(true);

				// The bin value is set, but with INTERVALS chosen the BINS branch never runs, so
				// no Bin row is shown.
				info.setBin(2000);

				// Filter
				info.setUseReferenceTrack(true);
				info.setFilterKind("Upstream");
				info.setReferenceTrack("Ref 1-1");
				info.setDistance(300);
				info.setFringe(2000);

				JDialog dialog = new SampleImportInformationWindow(null, info);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE	);
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);

			}
		});

	}

}
