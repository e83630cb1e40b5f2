/*
 * Dialog that names the process passed in and saves it through NormalizationProcessManager, either
 * as a new user process or in place of one with the same name. The constructor takes a snapshot of
 * every process name for the manager's current color, defaults included. Each key release in the
 * name field compares the text with that snapshot to enable Save or Overwrite. The button handler
 * sets the name, writes through the manager and disposes the dialog. main is a manual test harness
 * that opens a SaveDataSetPanel, not this dialog.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.ui.analysis.dataset.SaveDataSetPanel;

public class SaveProcessDialog extends JDialog implements ActionListener, KeyListener{

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 3348777467892034228L;

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(SaveProcessDialog.class.getName());

	private JTextField nameField;
	private JLabel nameLabel;
	private JPanel lowerPanel;
	private JButton saveButton;
	private final String title = "Save Process";
	private JButton cancelButton;

	private final NormalizationProcess process;
	/**
	 * The names are taken once, at construction, so processes added elsewhere while the dialog is
	 * open are not reflected here.
	 */
	private final List<String> processNameList;

	private JButton overwriteButton;

	/**
	 * Create a SaveProcessDialog instance.
	 * 
	 * @param owner the owner of this dialog.
	 * @param process the NormalizationProcess that is saved with this dialog.
	 */
	public SaveProcessDialog(JFrame owner, NormalizationProcess process) {
        super(owner, ModalityType.DOCUMENT_MODAL);

		this.process = process;
		List<NormalizationProcess> processList = NormalizationProcessManager.INSTANCE.getNormalizationProcessList();
		this.processNameList = new ArrayList<String>();
		for(NormalizationProcess processItem : processList){
			processNameList.add(processItem.getName());
		}

		this.initialize();
	}

	private void initialize() {
		try {

			this.setPreferredSize(new Dimension(170, 32767));
			JPanel basePanel = new JPanel();
			this.setTitle(title);
			this.add(basePanel);
			BoxLayout thisLayout = new BoxLayout(basePanel, javax.swing.BoxLayout.Y_AXIS);
			basePanel.setLayout(thisLayout);
			basePanel.setBorder(new EmptyBorder(5, 10, 5, 10));
			basePanel.add(Box.createGlue());

			nameLabel = new JLabel("Name");
			nameLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			basePanel.add(nameLabel);

			nameField = new JTextField();
			nameField.setAlignmentX(Box.LEFT_ALIGNMENT);
			// The width is unbounded, but the height is pinned to the preferred height so that the
			// vertical BoxLayout does not stretch the field.
			nameField.setMaximumSize(new Dimension(32767, nameField.getPreferredSize().height));
			// Button states are recomputed on each key release; both save buttons start disabled,
			// so an empty name cannot be saved.
			nameField.addKeyListener(this);
			nameField.setDocument(new TabReplacedDocument());
			basePanel.add(nameField);

			lowerPanel = new JPanel();
			BoxLayout lowerPanelLayout = new BoxLayout(lowerPanel, javax.swing.BoxLayout.X_AXIS);
			lowerPanel.setLayout(lowerPanelLayout);
			lowerPanel.setAlignmentX(Box.LEFT_ALIGNMENT);

			lowerPanel.add(Box.createGlue());

			overwriteButton = new JButton();
			overwriteButton.setText("Overwrite");
			overwriteButton.addActionListener(this);
			overwriteButton.setEnabled(false);
			lowerPanel.add(overwriteButton);

			saveButton = new JButton();
			saveButton.setText("Save");
			saveButton.addActionListener(this);
			saveButton.setEnabled(false);
			lowerPanel.add(saveButton);

			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(this);
			lowerPanel.add(cancelButton);

			basePanel.add(lowerPanel);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every button closes the dialog; Save and Overwrite name the process and hand it to the
		// manager.
		String name = nameField.getText();
		if(e.getSource() == saveButton){
			LOGGER.fine("Save " + name);
			this.process.setName(name);
			NormalizationProcessManager.INSTANCE.addNormalizationProcess(this.process);
		}else if(e.getSource() == overwriteButton){
			LOGGER.fine("Overwrite " + name);
			this.process.setName(name);
			// The process is stored with its steps, then takes the place of the one of that name,
			// whose row and steps the update drops.
			List<NormalizationProcess> list = new ArrayList<NormalizationProcess>(NormalizationProcessManager.INSTANCE.getUserNormalizationProcessList());
			// The copy is taken before the add, so it does not hold the new process twice.
			// Example: with user list [A, B] and name B, the add makes the live list [A, B, B']
			// and notifies the listeners, replaceAll turns the copy into [A, B'], and the update
			// makes [A, B'] live and notifies again.
			NormalizationProcessManager.INSTANCE.addNormalizationProcess(this.process);
			list.replaceAll(p -> name.equals(p.getName()) ? this.process : p);
			NormalizationProcessManager.INSTANCE.updateNormalizationProcessList(list);
		}

		this.dispose();
	}

	/**
	 * Method used for test.
	 * 
	 */
	public static void main(String[] args) {
		try{
			Thread.sleep(5000);
		}catch(InterruptedException e1){}
		final SplashScreen splash = SplashScreen.getSplashScreen();
		if(splash != null){
			Dimension size = splash.getSize();
			Graphics2D graphics = splash.createGraphics();
			graphics.setColor(Color.RED);
			final int width = 8;
			final int space = 4; // px
			final int height = 16;
			// Draws 16 px tall red bars, 8 px wide and 12 px apart, whose tops sit 32 px above the
			// splash bottom, pausing 100 ms per bar; a 400 px wide splash gets bars at x = 0, 12,
			// ..., 396, which is 34 in all.
			for(int i = 0; i < size.width; i += width + space){
				graphics.fillRect(i,  size.height-height*2, width, height);
				splash.update();
				try{
					Thread.sleep(100);
				}catch(InterruptedException e1){}
			}
			graphics.dispose();
		}

		try{
			Thread.sleep(5000);
		}catch(InterruptedException e1){}

		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {

				try {
		            UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e ) {
					e.printStackTrace();
				}

				// Every font in the look-and-feel defaults is rebuilt with the Menu.font family
				// while keeping its own style and size.
				Font menuFont = UIManager.getFont("Menu.font");
				Enumeration<Object> enumeration = UIManager.getDefaults().keys();
				while (enumeration.hasMoreElements()) {
					Object key = enumeration.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font f = (Font)value;
						UIManager.put(key, new Font(menuFont.getName(), f.getStyle(), f.getSize()));
					}
				}

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				SaveDataSetPanel panel = new SaveDataSetPanel(null);
				frame.add(panel);
				frame.setPreferredSize(new Dimension(200, 100));
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	@Override
	public void keyPressed(KeyEvent e) {}
	@Override
	public void keyReleased(KeyEvent e) {
		this.changeButtonStatus();
	}
	@Override
	public void keyTyped(KeyEvent e) {}

	private void changeButtonStatus() {
		String name = nameField.getText();
		// Matching is exact and case-sensitive. With color 1 current, typing Profiling* enables
		// only Overwrite, because the built-in name is in the snapshot, while profiling* enables
		// only Save.
		if(name.length() == 0){
			saveButton.setEnabled(false);
			overwriteButton.setEnabled(false);
		}else if(processNameList.contains(name)){
			saveButton.setEnabled(false);
			overwriteButton.setEnabled(true);
		}else{
			saveButton.setEnabled(true);
			overwriteButton.setEnabled(false);
		}
	}
}
