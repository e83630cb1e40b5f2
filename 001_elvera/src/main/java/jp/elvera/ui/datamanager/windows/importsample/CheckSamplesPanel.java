/*
 * Shows one wizard page that lists the sample files chosen in the shared ImportSampleExecutor,
 * checks each file on a background SwingWorker and colours every entry by its result. setFiles
 * fills the list and starts CheckFormatWorker. The worker puts each file into a mismatched or a
 * redundant group, and its done() passes both groups to setCheckResults, which works out the
 * matched files and refills the list. Every change to the list model tells the registered
 * ValidationListeners whether at least one matched file exists. The radio buttons hold the rule
 * for combining signals of repeated IDs, which getSameIDTreat reads back.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.io.importsamples.SampleFileFormatValidator;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;

public class CheckSamplesPanel extends JPanel {
	
	/**
	 * Supplies the selected files, platform ID, format, sample file format and create-platform
	 * flag; CheckSamplesPanelDescriptor passes the same instance it keeps.
	 */
	private ImportSampleExecutor executor;
	/**
	 * A HashSet, so registering the same listener twice notifies it only once.
	 */
	private Set<ValidationListener> listeners = new HashSet<>();

	/**
	 * Holds the File objects shown in the JList; its data events drive validation.
	 */
	private DefaultListModel listModel;
	
	/**
	 * The renderer reads these three groups, and a file in none of them is drawn gray because it
	 * has not been checked yet. setFiles clears them in place, while setCheckResults replaces the
	 * mismatched and redundant references with the worker's lists.
	 */
	private List<File> mismatchedFileList;
	private List<File> matchedFileList;
	private List<File> redundantFileList;
	private JRadioButton medianButton;
	private JRadioButton meanButton;
	private JRadioButton sumButton;
	private JRadioButton countButton;
	private JTextArea errorTextArea;
	
	private static final String ERROR_PREFIX = "(ERROR)";
	private static final String REDUNDANT_PREFIX = "(REDUNDANT)";
	
	private static final Logger LOGGER = Logger.getLogger(CheckSamplesPanel.class.getName());
	private static final String ERROR_MESSAGE = "Some samles get errors with the format, or already exist in the platform." + System.lineSeparator()
		+"Still you can proceed importing samples (black) except \"ERROR\" or \"REDUNDANT\" ones (red)." + System.lineSeparator()
		+ "Maybe you go back to re-define the format, or cancel this wizard.";
	
	/**
	 * initialize runs before the lists exist, which works because no list event or cell paint
	 * happens inside it.
	 */
	CheckSamplesPanel(ImportSampleExecutor executor){
		initialize();
		
		this.executor = executor;
		mismatchedFileList = new ArrayList<File>();
		matchedFileList = new ArrayList<File>();
		redundantFileList = new ArrayList<File>();
	}
	
	private void initialize(){
		
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		
		JLabel samplesLabel= new JLabel("Samples to import:");
		add(samplesLabel);
		
		listModel = new DefaultListModel();
		
		listModel.addListDataListener(new ListDataListener(){

			@Override
			public void intervalAdded(ListDataEvent e) {
				validate((DefaultListModel)e.getSource());
			}
			
			@Override
			public void intervalRemoved(ListDataEvent e) {
				validate((DefaultListModel)e.getSource());
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				validate((DefaultListModel)e.getSource());
			}
			
			// Ignores the model it is given, because validity depends only on matchedFileList
			// being non-empty. During setFiles the lists are already cleared, so every addElement
			// reports invalid, and only the events from setCheckResults can report valid. The
			// result's source is this anonymous listener, not the panel.
			private void validate(DefaultListModel listModel) {
				boolean isValid = matchedFileList.size() > 0;
				ValidationResult result = new ValidationResult(this, isValid);
				for(ValidationListener l : listeners){
					l.validationChanged(result);
				}
			}
			
		});

		JList jlist = new JList(listModel);
		jlist.setCellRenderer(new FileListCellRenderer());
		JScrollPane scrollPane = new JScrollPane(jlist);
		add(scrollPane);
		
		layout.putConstraint(SpringLayout.NORTH, samplesLabel, 10, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, samplesLabel, 10, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.NORTH, scrollPane, 10, SpringLayout.SOUTH, samplesLabel);
		layout.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, samplesLabel);
		layout.putConstraint(SpringLayout.EAST, scrollPane, -10, SpringLayout.EAST, this);
		
		// Stays hidden until setCheckResults finds at least one mismatched or redundant file.
		errorTextArea = new JTextArea(1, 3);
		errorTextArea.setEditable(false);
		errorTextArea.append(ERROR_MESSAGE);
		errorTextArea.setOpaque(false);
		errorTextArea.setForeground(Color.red);
		errorTextArea.setVisible(false);
		add(errorTextArea);
		
		layout.putConstraint(SpringLayout.NORTH, errorTextArea, 10, SpringLayout.SOUTH, scrollPane);
		layout.putConstraint(SpringLayout.WEST, errorTextArea, 0, SpringLayout.WEST, scrollPane);

		JLabel sameIDLabel = new JLabel("How to calculate signals for same IDs:");
		sameIDLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		medianButton = new JRadioButton(SameIDTreat.MEDIAN.toString());
		meanButton = new JRadioButton(SameIDTreat.MEAN.toString());
		countButton = new JRadioButton(SameIDTreat.COUNT.toString());
		sumButton = new JRadioButton(SameIDTreat.SUM.toString());
		
		ButtonGroup group = new ButtonGroup();
		// The ButtonGroup makes the four choices exclusive.
		for(JRadioButton button : new JRadioButton[]{medianButton,meanButton,countButton,sumButton}){
			group.add(button);
		}

		layout.putConstraint(SpringLayout.NORTH, sameIDLabel, 10, SpringLayout.SOUTH, errorTextArea);
		layout.putConstraint(SpringLayout.WEST, sameIDLabel, 0, SpringLayout.WEST, errorTextArea);
		add(sameIDLabel);
		
		layout.putConstraint(SpringLayout.NORTH, medianButton, 5, SpringLayout.SOUTH, sameIDLabel);
		layout.putConstraint(SpringLayout.WEST, medianButton, 0, SpringLayout.WEST, scrollPane);
		add(medianButton);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, meanButton, 0, SpringLayout.VERTICAL_CENTER, medianButton);
		layout.putConstraint(SpringLayout.WEST, meanButton, 5, SpringLayout.EAST, medianButton);
		add(meanButton);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, countButton, 0, SpringLayout.VERTICAL_CENTER, meanButton);
		layout.putConstraint(SpringLayout.WEST, countButton, 5, SpringLayout.EAST, meanButton);
		add(countButton);

		layout.putConstraint(SpringLayout.VERTICAL_CENTER, sumButton, 0, SpringLayout.VERTICAL_CENTER, countButton);
		layout.putConstraint(SpringLayout.WEST, sumButton, 5, SpringLayout.EAST, countButton);
		add(sumButton);
		
		// Preselects the button for the executor's default, so getSameIDTreat returns that value
		// until the user picks another.
		switch(ImportSampleExecutor.DEFAULT_SAME_ID_TREAT){
		case MEDIAN:
			medianButton.setSelected(true);
			break;
		case MEAN:
			meanButton.setSelected(true);
			break;
		case COUNT:
			countButton.setSelected(true);
			break;
		case SUM:
			sumButton.setSelected(true);
			break;
		}
	}

	/**
	 * Clears the result groups before refilling the model, so the renderer draws every file gray
	 * while the check runs. The mouse interceptor shown here is hidden in the worker's done(),
	 * which SwingWorker calls on the event thread once doInBackground ends, even when it throws.
	 */
	void setFiles() {
		mismatchedFileList.clear();
		matchedFileList.clear();
		redundantFileList.clear();
		listModel.removeAllElements();
		for(File file : executor.getSelectedFiles()){
			listModel.addElement(file);
		}
		
		FrameworkComponentUtilities.showMouseInterceptor(SwingUtilities.getWindowAncestor(this));
		SwingWorker<Object, String> worker = new CheckFormatWorker();
		worker.execute();
	}
	
	/**
	 * Builds the matched list from the model's current contents before the model is refilled,
	 * removing mismatched and redundant files by File.equals. For example, model [a, b, c] with
	 * mismatched [b] and redundant [c] gives matched [a]. Refilling the model afterwards fires
	 * list events, so listeners see the new matched count and the cells repaint in their new
	 * colours.
	 */
	void setCheckResults(List<File> selectedFileList, List<File> mismatchedFileList, List<File> redundantFileList){
		this.mismatchedFileList = mismatchedFileList;
		this.redundantFileList = redundantFileList;

		matchedFileList = new ArrayList<File>();
		int n = listModel.getSize();
		for(int i = 0; i < n; i ++){
			matchedFileList.add((File)listModel.get(i));
		}
		
		matchedFileList.removeAll(mismatchedFileList);
		matchedFileList.removeAll(redundantFileList);
		
		listModel.removeAllElements();
		for(File file : selectedFileList){
			listModel.addElement(file);
		}
		
		// Shows the warning when any file failed or already exists, and hides it otherwise.
		boolean isContainsError = mismatchedFileList.size() > 0 || redundantFileList.size() > 0;
		errorTextArea.setVisible(isContainsError);
	}
	
	/**
	 * Tests the groups in priority order: mismatched before redundant, and redundant before
	 * matched. A value that is not a File keeps the default label text and colour.
	 */
	private class FileListCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(value instanceof File){
				File file = (File)value;
				if(mismatchedFileList.contains(file)){
					label.setText(ERROR_PREFIX + file.getName());
					label.setForeground(Color.red);
				} else if(redundantFileList.contains(file)){
					label.setText(REDUNDANT_PREFIX + file.getName());
					label.setForeground(Color.red);
				} else if(matchedFileList.contains(file)){
					label.setText(file.getName());
					label.setForeground(Color.black);
				} else {
					label.setText(file.getName());
					label.setForeground(Color.gray);
				}
			}
			return label;
		}
		
	};
	
	void addValidationListener(ValidationListener l) {
		listeners.add(l);
	}
	
	void removeValidationListener(ValidationListener l) {
		listeners.remove(l);
	}

	File[] getMatchedFiles() {
		return matchedFileList.toArray(new File[]{});
	}
	
	/**
	 * Tests mean, then median, then count, and returns SUM when none of those three is selected.
	 */
	SameIDTreat getSameIDTreat() {
		if(meanButton.isSelected()){
			return SameIDTreat.MEAN;
		} else if(medianButton.isSelected()){
			return SameIDTreat.MEDIAN;
		} else if(countButton.isSelected()){
			return SameIDTreat.COUNT;
		}
		return SameIDTreat.SUM;
	}
	
	/**
	 * Classifies each selected file off the event thread, and a file in neither list is later
	 * counted as matched. Each worker starts with empty lists, and setFiles creates a new worker
	 * on every call.
	 */
	private class CheckFormatWorker extends SwingWorker<Object, String>{

		private List<File> misMatchedFiles = new ArrayList<>();
		private List<File> redundantFiles = new ArrayList<>();
		
		@Override
		protected Object doInBackground() throws Exception {
			ImportSamplesFacade facade = new ImportSamplesFacade();
			File[] sampleFiles = executor.getSelectedFiles();
			boolean create = executor.isCreatePlatform();
			FormatModel format = executor.getFormat();
			
			for(File sampleFile : sampleFiles){
				// A file that does not exist is counted as mismatched and gets no further checks.
				if(!sampleFile.exists()) {
					misMatchedFiles.add(sampleFile);
					continue;
				}
				boolean exists;
				try {
					// When create is true the && short-circuits, so the facade is not queried and
					// no file can be marked redundant. A failed lookup marks the file mismatched,
					// which excludes it from import.
					exists = !create && facade.isSampleExist(executor.getPlatformID(), sampleFile.getName());
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "A problem occurred while looking up " + sampleFile.getPath(), e);
					misMatchedFiles.add(sampleFile);
					continue;
				}
				if(exists){
					redundantFiles.add(sampleFile);
					continue;
				}
				
				boolean checkResult = false;
				
				try {
					// A validation that returns false and one that throws both mark the file
					// mismatched.
					SampleFileFormatValidator formatValidator = new SampleFileFormatValidator(sampleFile, executor.getSampleFileFormat(), format);
					checkResult = formatValidator.validate();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "A problem occurred while validating " + sampleFile.getPath(), e);
					checkResult = false;
				}
				
				if(!checkResult) {
					misMatchedFiles.add(sampleFile);
				}
			}
			// The return value is not used; the outcome is held in the two list fields.
			return null;
		}
		
		@Override
		protected void done() {
			// Passes the executor's current selection as the new list contents, together with this
			// worker's two groups.
			setCheckResults(Arrays.asList(executor.getSelectedFiles()), misMatchedFiles, redundantFiles);
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}
	
	/**
	 * Opens the panel alone in a frame with a fixed platform ID and one file. setFiles is not
	 * called here, so no check runs.
	 */
	public static void main(String[] args){
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				ComponentUtilities.initLookAndFeels();
				JFrame frame = new JFrame();
				ImportSampleExecutor executor = new ImportSampleExecutor();
				executor.setPlatformID("PL1");
				executor.setCreatePlatform(false);
				executor.setSelectedFiles(new File[]{
					new File("/Users/sampleuser/Downloads/ExportSamples/GSM27015.txt")
				});
				
				frame.add(new CheckSamplesPanel(executor));
				frame.pack();
				frame.setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
			
		});
	}
}
