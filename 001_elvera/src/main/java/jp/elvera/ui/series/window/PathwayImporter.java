/*
 * Provides the import page of a dialog. Radio buttons switch a CardLayout between a file-import
 * card and a panel from CopySeriesItemsPanelFactory. On the file card, a path comes from pressing
 * Enter in the text field, from Browse, or from dropping one file. readPathway checks the path and
 * starts LoadPathwayWorker, which reads a DefaultPathway in the background. Its done step stores
 * the pathway, shows a preview and turns Import on. Import gives the pathway the selected series
 * and opens a SavePathwayWindow.
 */
package jp.elvera.ui.series.window;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SavePathwayWindow;

class PathwayImporter extends JComponent {
	/**
	 * These strings are both the radio button labels and the CardLayout card keys.
	 */
	private static final String SERIES_STR = "Series";

	private static final String FILE_STR = "File";

	private static final Logger LOGGER = Logger.getLogger(PathwayImporter.class.getName()); 
	
	private final JDialog dialog;
	
    /**
     * This field and the other UI fields below are set only in
     * PathWayFileImporterPanel.initialize, which runs during the outer initialize.
     */
    private Action importAction;

    private JTextField fileNameTextField;

    private JLabel imageLabel;

    /**
     * Holds the last pathway that loaded, set in LoadPathwayWorker.done and cleared by reset;
     * ImportAction reads it.
     */
    private DefaultPathway pathway;

    private JButton importButton;
	
	public PathwayImporter(JDialog dialog){
		this.dialog = dialog;
		initialize();
	}
	
	private void initialize() {
		setLayout(new BorderLayout()); 

		JPanel selectPanel = new JPanel();
		selectPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xd6, 0xd6, 0xd6)));
		add(selectPanel,BorderLayout.NORTH);
		selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.X_AXIS));
		
		JLabel label = new JLabel("Source:");
		label.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 0));
		selectPanel.add(label);
		
		JRadioButton fileButton = new JRadioButton(FILE_STR);
		JRadioButton seriesButton = new JRadioButton(SERIES_STR);

		ButtonGroup bg = new ButtonGroup();
		for (JRadioButton b : new JRadioButton[] { fileButton, seriesButton }) {
			selectPanel.add(b);
			bg.add(b);
		}
		final JPanel centerPanel = new JPanel();
		final CardLayout cardLayout = new CardLayout();
		centerPanel.setLayout(cardLayout);
		// With no constraint, BorderLayout puts the card panel in the center.
		add(centerPanel);
		
		centerPanel.add(new PathWayFileImporterPanel(), FILE_STR);
		centerPanel.add(CopySeriesItemsPanelFactory.CreatePathwayPanel(dialog),
				SERIES_STR);
		
		// The listener is only on fileButton. Any change event, including rollover or press, shows
		// the card that matches fileButton's selected state, so choosing Series shows the series
		// card.
		fileButton.addChangeListener(new ChangeListener() {	
			@Override
			public void stateChanged(ChangeEvent e) {
				JRadioButton b = (JRadioButton) e.getSource();
				if(b.isSelected()){
					cardLayout.show(centerPanel, FILE_STR);
				} else {
					cardLayout.show(centerPanel, SERIES_STR);
				}
				
			}
			
		});
		// The listener is already in place, so this call shows the file card.
		fileButton.setSelected(true);
	}

	private class PathWayFileImporterPanel extends JPanel {
		PathWayFileImporterPanel() {
			initialize();
		}

		private void initialize() {
			setLayout(new BorderLayout(5, 5));
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			JPanel fileChoosePanel = new JPanel(new BorderLayout());
			add(fileChoosePanel, BorderLayout.NORTH);
			fileChoosePanel.setOpaque(false);
			fileChoosePanel.add(new JLabel("Import File"), BorderLayout.WEST);
			fileNameTextField = new JTextField();
			fileChoosePanel.add(fileNameTextField, BorderLayout.CENTER);
			fileChoosePanel.add(new JButton(new BrowseAction()),
					BorderLayout.EAST);
			imageLabel = new JLabel();
			add(imageLabel, BorderLayout.CENTER);
			imageLabel.setForeground(Color.GRAY);
			imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			imageLabel.setVerticalAlignment(SwingConstants.CENTER);
			imageLabel.setBackground(Color.WHITE);
			imageLabel.setOpaque(true);
			imageLabel.setBorder(new JScrollPane().getBorder());
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0,
					5));
			add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setOpaque(false);
			importAction = new ImportAction();
			importButton = new JButton(importAction);
			buttonPanel.add(importButton);
			buttonPanel.add(new JButton(new CancelAction()));
			installListeners();
		}

		private void installListeners() {
			fileNameTextField.addActionListener(new FileNameTextFieldActionHandler());
			fileNameTextField.setTransferHandler(new FileDropHandler());
		}

		/**
		 * Clears the preview and state when no series is selected or the text is not an existing
		 * regular file. Relative paths resolve against the working directory. Otherwise the old
		 * pathway stays until the new load finishes.
		 */
		private void readPathway() {
			ISeries series = SubioPlatform.getInstance().getSeriesManager()
					.getSelectedElement();
			if (series == null) {
				reset();
				return;
			}
			String pathname = fileNameTextField.getText();
			File file = new File(pathname);
			if (!file.exists() || !file.isFile()) {
				reset();
				return;
			}
			// The interceptor shown here is removed in the finally block of
			// LoadPathwayWorker.done.
			FrameworkComponentUtilities.showMouseInterceptor(dialog);
			new LoadPathwayWorker(file).execute();
		}

		/**
		 * Turns Import off and clears the preview and the loaded pathway, so nothing stale can be
		 * imported.
		 */
		private void reset() {
			importAction.setEnabled(false);
			imageLabel.setIcon(null);
			imageLabel.setText("");
			pathway = null;
		}

		private class FileNameTextFieldActionHandler implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				readPathway();
			}
		}

		private class BrowseAction extends AbstractAction {

			public BrowseAction() {
				super("Browse...");
			}

			@Override
			public void actionPerformed(ActionEvent e) {

				AdvancedFileChooser fileChooser = new AdvancedFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"subio pathway file(*.spw)",
						"spw");
				fileChooser.setFileFilter(filter);
				if (fileChooser.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				fileNameTextField.setText(fileChooser.getSelectedFile()
						.getPath());
				readPathway();
			}
		}

		private class CancelAction extends AbstractAction {

			public CancelAction() {
				super("Cancel");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}

		private class ImportAction extends AbstractAction {

			public ImportAction() {
				super("Import");
				setEnabled(false);
			}

			@Override
			public void actionPerformed(ActionEvent e) {

				if (pathway == null) {
					return;
				}

				ISeries series = SubioPlatform.getInstance()
						.getSeriesManager().getSelectedElement();
				if (series == null) {
					return;
				}
				// The series is read again at click time, so the pathway is given the series
				// selected now.
				pathway.setSeries(series);
				new SavePathwayWindow(dialog, pathway).setVisible(true);
			}
		}

		private final class LoadPathwayWorker extends SwingWorker<Image, Void> {
			private final File file;
			private final int width;
			private final int height;
			private DefaultPathway loaded;

			public LoadPathwayWorker(File file) {
				this.file = file;
				// The label's size is read here, on the event thread. doInBackground cannot read
				// it safely.
				this.width = imageLabel.getWidth();
				this.height = imageLabel.getHeight();
			}

			@Override
			protected Image doInBackground() throws Exception {
				// Each successful load replaces the shared field in done(), so ImportAction always
				// acts on the most recently loaded pathway. reset() clears it.
				loaded = new DefaultPathway();
				PersistentExternalizable.deserialize(loaded, file);
				Image image = loaded.getBackgroundImage();
				if (image != null) {
					// The image is scaled in the background to the label size taken at the start.
					// done scales it again to the label's current size.
					image = image.getScaledInstance(width, height,
							Image.SCALE_SMOOTH);
				}
				return image;
			}

			@Override
			protected void done() {
				try {
					Image image = get();
					// This line is reached only if get() did not throw, so a failed load never
					// replaces pathway.
					pathway = loaded;
					if (image == null) {
						imageLabel.setText("No Image");
						imageLabel.setIcon(null);
					} else {
						imageLabel.setText("");
						imageLabel
								.setIcon(new ImageIcon(image.getScaledInstance(
										imageLabel.getWidth(), imageLabel
												.getHeight(),
										Image.SCALE_SMOOTH)));
					}
					importAction.setEnabled(true);
					importButton.requestFocusInWindow();
				} catch (InterruptedException e) {
					reset();
					LOGGER.log(Level.WARNING,
							"Loading task has been interrupted.", e);
				} catch (ExecutionException e) {
					// A failed load also clears any pathway loaded before, so Import is turned
					// off.
					reset();
					LOGGER.log(Level.WARNING,
							"Loading task has been failed.", e);
					JOptionPane.showMessageDialog(dialog, "\""
							+ file.getName()
							+ "\" could not be opened.\n"
							+ "It might not be a pathway file.", "Error",
							JOptionPane.WARNING_MESSAGE);
				} finally {
					FrameworkComponentUtilities.hideMouseInterceptor();
				}
			}
		}

		private class FileDropHandler extends TransferHandler {
			@Override
			public boolean canImport(TransferSupport support) {
				// Rejects anything that is not a drop, such as a paste, so the field only accepts
				// dropped file lists.
				if (!support.isDrop()) {
					return false;
				}
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					Object data = t
							.getTransferData(DataFlavor.javaFileListFlavor);
					@SuppressWarnings("unchecked")
					List<File> fileList = (List<File>) data;
					// Only a drop of exactly one regular file is accepted; several files, a
					// directory, or a null list are refused.
					if (fileList == null || fileList.size() != 1) {
						return false;
					}
					if(!fileList.get(0).isFile()){
						return false;
					}
					Component comp = support.getComponent();
					if (!(comp instanceof JTextField)) {
						return false;
					}
					File file = fileList.get(0);
					fileNameTextField.setText(file.getPath());
					readPathway();
					return true;
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
			}
		}
	}

}
