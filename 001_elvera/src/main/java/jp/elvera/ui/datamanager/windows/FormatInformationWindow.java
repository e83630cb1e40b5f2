/*
 * Shows a FormatModel's settings as a read-only, document-modal dialog with one right-aligned
 * label and value pair per row, stacked top to bottom, and a close button at the bottom. The
 * constructor builds every row once from the model, so later changes to the model do not appear.
 * showWindow then sizes, centers and opens it. main fills a sample model on the Swing event thread
 * to preview the layout.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.Container;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.elvera.model.FormatModel;

public class FormatInformationWindow extends JDialog {

	
	/**
	 * コンストラクター
	 * @param owner オーナーウィンドウ
	 * @param formatModel フォーマットモデル
	 */
	public FormatInformationWindow(Window owner, FormatModel formatModel) {
		// Document-modal: while visible it blocks input to windows that share the owner's
		// top-level ancestor, but not to unrelated top-level windows.
		super(owner, ModalityType.DOCUMENT_MODAL);
		initialize(formatModel);
	}
	
	private void initialize(FormatModel formatModel) {
		setTitle("Format Info");
		Container container = getContentPane();
		// A Y_AXIS BoxLayout stacks children top to bottom in the order they are added, so the
		// order of the add calls below is the order on screen.
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		
		container.add(new InformationPanel("Format Name:", formatModel.getFormatName()));
		// Header and data rows are ints and are turned into text for the label; for example, 1
		// shows as "1".
		container.add(new InformationPanel("Header Row:", String.valueOf(formatModel.getHeaderRow())));
		container.add(new InformationPanel("Data Row:", String.valueOf(formatModel.getDataRow())));
		container.add(new InformationPanel("Measurement ID:", formatModel.getMeasurementID()));
		container.add(new InformationPanel("Ch1 Raw Signal:", formatModel.getCh1RawSignal()));
		container.add(new InformationPanel("Ch1 Reserved:", formatModel.getCh1Reserved()));
		container.add(new InformationPanel("Ch2 Raw Signal:", formatModel.getCh2RawSignal()));
		container.add(new InformationPanel("Ch2 Reserved:", formatModel.getCh2Reserved()));
		container.add(new InformationPanel("Chrom:", formatModel.getChrom()));
		container.add(new InformationPanel("Chrom Start:", formatModel.getChromStart()));
		container.add(new InformationPanel("Chrom End:", formatModel.getChromEnd()));
		container.add(new InformationPanel("Strand:", formatModel.getStrand()));
		String groupingSeprator = formatModel.getGroupingSeparator();
        groupingSeprator = formatModel.getGroupingSeparator();
        // A single space would show as a blank value, so it is shown as the word SPACE. Any other
        // value, including null, passes through unchanged.
        if(" ".equals(groupingSeprator))
            groupingSeprator = "SPACE";
		container.add(new InformationPanel("Grouping Seprator:", groupingSeprator));
		container.add(new InformationPanel("Decimal Seprator:", formatModel.getDecimalSeparator()));
		
		// ボタンパネル
		JPanel buttonPanel = new JPanel();
		// Added after all information rows, so the button sits below them.
		container.add(buttonPanel);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The glue takes the spare width, which pushes the close button to the right edge.
		buttonPanel.add(Box.createGlue());
		JButton closeButton = new JButton("close");
		buttonPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}
	
	/**
	 * ウィンドウを表示します。
	 */
	public void showWindow() {
		// pack must come first so the dialog's size is known when it is centered on screen.
		// Because the dialog is modal, setVisible(true) does not return until the dialog is
		// closed.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	/**
	 * A 1x2 GridLayout gives the name and the value equal widths. The name is right-aligned so it
	 * sits against its value.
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
	 * Grouping and decimal separators are left unset here. The format ID and platform fields are
	 * set but are not among the rows shown.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FormatModel formatModel = new FormatModel();
				formatModel.setFormatName("format name");
				formatModel.setFormatID("format id");
				formatModel.setPlatformName("platform name");
				formatModel.setPlatformID("platform id");
				formatModel.setHeaderRow(1);
				formatModel.setDataRow(2);
				formatModel.setMeasurementID("measurement id");
				formatModel.setCh1RawSignal("ch1 raw signal");
				formatModel.setCh1Reserved("ch1 reserved");
				formatModel.setCh2RawSignal("ch2 raw signal");
				formatModel.setCh2Reserved("ch2 reserved");
				formatModel.setChrom("chrom");
				formatModel.setChromStart("chrom start");
				formatModel.setChromEnd("chrom end");
				formatModel.setStrand("strand");
				JDialog dialog = new FormatInformationWindow(null, formatModel);
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		});
	}

}
