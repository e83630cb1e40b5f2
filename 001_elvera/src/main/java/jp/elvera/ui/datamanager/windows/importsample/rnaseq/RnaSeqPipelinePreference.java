/*
 * Stores six RNA-seq pipeline settings (three tool executables, fastp options, an aligner index
 * and an annotation file) in the application-wide configuration, and builds a Swing editor for
 * them. Getters read the configuration, defaulting to an empty string, or to a fixed option string
 * for the fastp options. Setters write through setProperty, which also fires a property change
 * carrying the previous value. getComponent lazily builds one panel whose text fields live in
 * instance fields; save reads those fields back, blanks any path that fails validation and writes
 * the results. showDialog wraps the panel in a modal dialog and discards it after closing, and
 * usesKallisto switches labels, extensions and visible rows.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import jp.elvera.Subio;
import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.rnaseq.ui.ChooseFileAction;
import jp.elvera.framework.rnaseq.ui.ExecutableFileFileFilter;
import jp.elvera.framework.rnaseq.ui.ExecutableFileInputVerifier;
import jp.elvera.framework.rnaseq.ui.ExecutableFileTransferHandler;
import jp.elvera.framework.rnaseq.ui.ExecutableSearchActions;
import jp.elvera.framework.rnaseq.ui.FastpOptionsPanel;
import jp.elvera.framework.rnaseq.ui.FastpPresetStore;
import jp.elvera.framework.rnaseq.ui.ReadableFileFileFilter;
import jp.elvera.framework.rnaseq.ui.ReadableFileInputVerifier;
import jp.elvera.framework.rnaseq.ui.ReadableFileTransferHandler;
import jp.elvera.framework.rnaseq.ui.ResetCaretPositionFocusListener;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.PlaceholderTextArea;
import jp.elvera.framework.ui.YappyTextField;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.SystemUtils;

/**
 * <p>
 * A class dealing with RNA-seq pipeline preferences.<br>
 * Through getter and setter, the user has access to properties.<br>
 * The following 6 properties exist:
 * <ol>
 * <li>{@value #KEY_FASTP_EXECUTABLE}</li>
 * <li>{@value #KEY_FASTP_OPTIONS}</li>
 * <li>{@value #KEY_HISAT_2_EXECUTABLE}</li>
 * <li>{@value #KEY_HISAT_2_INDEX}</li>
 * <li>{@value #KEY_STRING_TIE_EXECUTABLE}</li>
 * <li>{@value #KEY_STRING_TIE_ANNOTATION}</li>
 * </ol>
 * A GUI with edit components to set the above 6 properties can be shown by
 * {@link #showDialog(Component, String)} or obtained as an
 * {@link JComponent} to be placed on your GUI directly.<br>
 * </p>
 */
public class RnaSeqPipelinePreference extends PropertyChangeObservable
		implements IPreference {
	// Visible Fields for the Property Keys
	public static final String KEY_FASTP_EXECUTABLE = "jp.elvera.import.fastq.fastpExecutable";

	/**
	 * Each KEY_ constant serves both as the configuration key and as the property name in the
	 * change events fired by setProperty.
	 */
	public static final String KEY_FASTP_OPTIONS = "jp.elvera.import.fastq.fastpOptions";

	public static final String KEY_HISAT_2_EXECUTABLE = "jp.elvera.import.fastq.hisat2Executable";

	public static final String KEY_HISAT_2_INDEX = "jp.elvera.import.fastq.hisat2Index";

	public static final String KEY_STRING_TIE_EXECUTABLE = "jp.elvera.import.fastq.stringTieExecutable";

	public static final String KEY_STRING_TIE_ANNOTATION = "jp.elvera.import.fastq.stringTieAnnotation";

	// The URLs of the tutorial (On How To Install)
	private static final String TUTORIAL_URL_FOR_MAC =
			"https://www.vendor.example/info_technical/347/the-preparation-of-the-rna-seq-fastq-file-processing-mac-version?ref=pl";

	/**
	 * createComponent picks this link on Windows outside Kallisto mode; every other operating
	 * system gets the Mac link.
	 */
	private static final String TUTORIAL_URL_FOR_WINDOWS =
			"https://www.vendor.example/info_technical/349/the-preparation-of-the-rna-seq-fastq-file-processing-windows10-version?ref=pl";

	/**
	 * The file extension of a HISAT 2 index file.
	 */
	public static final String HISAT2_INDEX_EXTENSION = ".ht2";

	/**
	 * The fastp executable is used in every RNA-seq pipeline.
	 */
	public String getFastpExecutable() {
		// An unset key yields an empty string, because getProperty(key) passes "" as the default.
		return getProperty(KEY_FASTP_EXECUTABLE);
	}

	public void setFastpExecutable(String value) {
		// Writing also fires a change event whose old value is what this getter returned just
		// before.
		setProperty(KEY_FASTP_EXECUTABLE, value);
	}

	public String getID() {
		return null;
	}

	/**
	 * The fastp options used in every RNA-seq pipeline.
	 */
	public String getFastpOptions() {
		// When the key is unset, the built-in option string is returned. The setter passes the
		// same string as its default, so both sides agree on what "unset" means.
		return getProperty(KEY_FASTP_OPTIONS,
				"--compression=9 --verbose --detect_adapter_for_pe --trim_poly_g --cut_front --cut_tail --cut_mean_quality=20 --unqualified_percent_limit=20 --length_required=30");
	}

	public void setFastpOptions(String value) {
		// The default here only affects the old value in the change event. For example, a first
		// save of "-w 4" fires old = the built-in option string and new = "-w 4".
		setProperty(KEY_FASTP_OPTIONS, value,
				"--compression=9 --verbose --detect_adapter_for_pe --trim_poly_g --cut_front --cut_tail --cut_mean_quality=20 --unqualified_percent_limit=20 --length_required=30");
	}

	/**
	 * The hisat2 or kallisto executable, depending on the RNA-seq pipeline.
	 */
	public String getHisat2Executable() {
		return getProperty(KEY_HISAT_2_EXECUTABLE);
	}

	public void setHisat2Executable(String value) {
		setProperty(KEY_HISAT_2_EXECUTABLE, value);
	}

	/**
	 * The hisat2 index file or kallisto index file, depending on the RNA-seq
	 * pipeline.
	 */
	public String getHisat2Index() {
		return getProperty(KEY_HISAT_2_INDEX);
	}

	public void setHisat2Index(String value) {
		setProperty(KEY_HISAT_2_INDEX, value);
	}

	/**
	 * The StringTie executable, not used by the Kallisto pipeline.
	 */
	public String getStringTieExecutable() {
		return getProperty(KEY_STRING_TIE_EXECUTABLE);
	}

	public void setStringTieExecutable(String value) {
		setProperty(KEY_STRING_TIE_EXECUTABLE, value);
	}

	/**
	 * The annotation (GTF/GFF) file.
	 */
	public String getStringTieAnnotation() {
		return getProperty(KEY_STRING_TIE_ANNOTATION);
	}

	public void setStringTieAnnotation(String value) {
		setProperty(KEY_STRING_TIE_ANNOTATION, value);
	}

	/**
	 * Non-null only while showDialog is running; the check at the top of showDialog uses it to
	 * refuse a second dialog.
	 */
	private JDialog dialog = null;

	/**
	 * Built lazily by getComponent and set back to null by showDialog after the dialog closes, so
	 * edits left in a cancelled dialog do not reappear next time.
	 */
	private JComponent component = null;

	/**
	 * This field and the ones below are assigned only in createComponent. save and
	 * focusOnFirstInvalidField read them, so getComponent must have run first.
	 */
	private YappyTextField fastpExecutablePathTextField;

	/**
	 * Receives the stored options early in createComponent and is then wrapped by
	 * fastpOptionsPanel.
	 */
	private JTextArea fastpOptionsTextField;

	/**
	 * save calls its savePresets before any property is written.
	 */
	private FastpOptionsPanel fastpOptionsPanel;

	/**
	 * Labelled HISAT2 or Kallisto depending on usesKallisto, but its value always goes to
	 * KEY_HISAT_2_EXECUTABLE.
	 */
	private YappyTextField hisat2ExecutablePathTextField;

	private YappyTextField hisat2IndexPathTextField;

	/**
	 * Created and given layout constraints in both modes, but added to the panel only when
	 * usesKallisto is false.
	 */
	private YappyTextField stringTieExecutablePathTextField;

	private YappyTextField stringTieAnnotationPathTextField;

	/**
	 * Shows a dialog to edit properties. The method returns only when the dialog
	 * has been closed.
	 */
	public void showDialog(Component parent, String title) {
		// A second call while a dialog is already showing returns at once instead of opening
		// another.
		if (dialog != null) {
			return;
		}
		// createDialog calls getComponent, so the text fields exist before the window listener
		// below can fire.
		this.dialog = this.createDialog(parent, title);

		// Focus on the first invalid field when opened.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Runs when the window is first shown, at which point requestFocus on a displayed
				// field can take effect.
				focusOnFirstInvalidField();
			}
		});
		// The dialog is modal, so this call blocks until Save or Cancel hides it, or the window is
		// closed or escaped.
		dialog.setVisible(true);

		// Release the focused GUI component from the GC root.
		dialog.getContentPane().removeAll();
		dialog.dispose();
		// Clearing the cached panel makes the next getComponent build fresh fields filled from the
		// stored values.
		this.component = null;
		// Resetting this re-enables the guard at the top for the next call.
		this.dialog = null;
	}

	/**
	 * Obtains a {@link JComponent} for editing properties.
	 */
	@Override
	public Component getComponent() {
		// The same panel is returned on every call until showDialog clears it.
		if (component == null) {
			component = createComponent();
		}
		return component;
	}

	/**
	 * Whether all stored values are valid.
	 */
	public boolean allValuesSetCorrectly() {
		// Checks run in a fixed order and stop at the first failure. Each one reads the stored
		// configuration rather than the text fields, so unsaved edits are not considered.
		if (!isValidFastpExecutable(this.getFastpExecutable())) {
			return false;
		}
		if (!isValidHisat2Executable(this.getHisat2Executable())) {
			return false;
		}
		if (!isValidHisat2Index(this.getHisat2Index())) {
			return false;
		}
		if (!isValidStringTieExecutable(this.getStringTieExecutable())) {
			return false;
		}
		if (!isValidStringTieAnnotation(this.getStringTieAnnotation())) {
			return false;
		}
		return true;
	}

	/**
	 * Saves the fastp presets and the text fields. Invalid paths are stored as
	 * empty strings.
	 */
	@Override
	public void save() {
		// Presets are written first. If this throws, none of the properties below has been changed
		// yet, and SaveAction keeps the dialog open.
		this.fastpOptionsPanel.savePresets();

		// Executable paths pass through PathUtils.unquoteExecutablePath before validation; a path
		// that fails the check is stored as an empty string rather than kept.
		String fastpExecutable = PathUtils.unquoteExecutablePath(fastpExecutablePathTextField.getText());
		if (!isValidFastpExecutable(fastpExecutable)) {
			fastpExecutable = "";
		}
		this.setFastpExecutable(fastpExecutable);
		// The options text is stored exactly as typed, with no validation.
		String fastpOptions = this.fastpOptionsTextField.getText();
		this.setFastpOptions(fastpOptions);

		String hisat2Executable = PathUtils.unquoteExecutablePath(hisat2ExecutablePathTextField.getText());
		if (!isValidHisat2Executable(hisat2Executable)) {
			hisat2Executable = "";
		}
		this.setHisat2Executable(hisat2Executable);
		// The index and annotation paths are validated as typed, without the unquoting applied to
		// executable paths.
		String hisat2Index = hisat2IndexPathTextField.getText();
		if (!isValidHisat2Index(hisat2Index)) {
			hisat2Index = "";
		}
		this.setHisat2Index(hisat2Index);

		String stringTieExecutable = PathUtils.unquoteExecutablePath(stringTieExecutablePathTextField.getText());
		if (!isValidStringTieExecutable(stringTieExecutable)) {
			stringTieExecutable = "";
		}
		this.setStringTieExecutable(stringTieExecutable);
		String stringTieAnnotation = stringTieAnnotationPathTextField.getText();
		if (!isValidStringTieAnnotation(stringTieAnnotation)) {
			stringTieAnnotation = "";
		}
		this.setStringTieAnnotation(stringTieAnnotation);
	}

	// Brings the focus on the first invalid text field.
	private void focusOnFirstInvalidField() {
		// Checks the current field text rather than the stored values, top to bottom in panel
		// order, and focuses only the first field that fails.
		if (!isValidFastpExecutable(fastpExecutablePathTextField.getText())) {
			fastpExecutablePathTextField.requestFocus();
			return;
		}
		if (!isValidHisat2Executable(hisat2ExecutablePathTextField.getText())) {
			hisat2ExecutablePathTextField.requestFocus();
			return;
		}
		if (!isValidHisat2Index(hisat2IndexPathTextField.getText())) {
			hisat2IndexPathTextField.requestFocus();
			return;
		}
		// In Kallisto mode the StringTie executable row is not on screen, so it is skipped.
		if (!usesKallisto()
				&& !isValidStringTieExecutable(stringTieExecutablePathTextField.getText())) {
			stringTieExecutablePathTextField.requestFocus();
			return;
		}
		if (!isValidStringTieAnnotation(stringTieAnnotationPathTextField.getText())) {
			stringTieAnnotationPathTextField.requestFocus();
		}
	}

	/**
	 * Annotation endings accepted in HISAT2 mode, by both validation and the file chooser;
	 * Kallisto mode uses KallistoPreference.GTF_FILE_EXTENSIONS instead.
	 */
	public static final String[] ANNOTATION_FILE_EXTENSIONS = new String[] {
			".gtf",
			".gtf.gz",
			".gff",
			".gff.gz"
	};

	/**
	 * True for the Kallisto pipeline (which hides the StringTie executable field).
	 */
	protected boolean usesKallisto() {
		// Returns false here. createComponent and focusOnFirstInvalidField branch on it, so an
		// override returning true switches the panel to its Kallisto layout.
		return false;
	}

	private JDialog createDialog(Component parent, String title) {
		Window window;
		// A Window parent becomes the owner directly; any other component is resolved to the
		// window that contains it.
		if (parent instanceof Window) {
			window = (Window) parent;
		} else {
			window = SwingUtilities.windowForComponent(parent);
		}

		JDialog dialog;
		// Anything that is not a Frame is cast to Dialog. A null window, which comes from a parent
		// outside any window, passes that cast and gives a dialog with no owner.
		if (window instanceof Frame) {
			// The third argument makes the dialog modal, which is why showDialog blocks in
			// setVisible.
			dialog = new JDialog((Frame) window, title, true);
		} else {
			dialog = new JDialog((Dialog) window, title, true);
		}

		// Make the dialog close with the Escape key.
		FrameworkComponentUtilities.makeClosableWithEscapeKey(dialog);
		// Dispose the dialog when the X button is clicked.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		Container container = dialog.getContentPane();
		// getComponent reuses the cached panel if one already exists.
		container.add(getComponent(), BorderLayout.CENTER);

		JPanel southPanel = new JPanel();
		container.add(southPanel, BorderLayout.SOUTH);
		{
			// Windows gets 7-pixel side padding around the buttons; other systems get 5.
			if (SystemUtils.IS_OS_WINDOWS) {
				southPanel.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 7));
			} else {
				southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}
		}
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		{

			// The glue takes up all spare width, pushing both buttons to the right edge.
			southPanel.add(Box.createHorizontalGlue());
			JButton cancelButton = new JButton(new CancelAction(dialog));
			southPanel.add(cancelButton);

			// Only on Windows is there a 7-pixel gap between Cancel and Save.
			if (SystemUtils.IS_OS_WINDOWS) {
				southPanel.add(Box.createHorizontalStrut(7));
			}
			JButton saveButton = new JButton(new SaveAction(dialog, this));
			southPanel.add(saveButton);

			// Set the same size.
			int maxWidth = Math.max(
					cancelButton.getPreferredSize().width,
					saveButton.getPreferredSize().width);
			// Both buttons take the larger preferred width and keep their own heights; for
			// example, widths 82 and 64 both become 82.
			Stream.of(cancelButton, saveButton).forEach(
					b -> b.setPreferredSize(
							new Dimension(
									maxWidth,
									b.getPreferredSize().height)));

			// Pressing Enter in the dialog triggers Save.
			dialog.getRootPane().setDefaultButton(saveButton);
		}
		// pack sizes the dialog from preferred sizes, including the fixed section sizes set in
		// createComponent.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);

		return dialog;
	}

	/**
	 * Builds the whole settings UI as a single panel.
	 */
	private JComponent createComponent() {
		// Every mode-dependent value is fixed once here; the panel built below does not follow
		// later changes to usesKallisto.
		final boolean kallisto = usesKallisto();
		final String aligner = kallisto ? "Kallisto" : "HISAT2";
		// The index extension is .idx in Kallisto mode and .ht2 otherwise; it feeds the chooser,
		// the verifier and the drag-and-drop handler of the index field.
		final String indexExtension = kallisto ? ".idx" : RnaSeqPipelinePreference.HISAT2_INDEX_EXTENSION;
		final String[] annotationExtensions = kallisto
				? KallistoPreference.GTF_FILE_EXTENSIONS
				: ANNOTATION_FILE_EXTENSIONS;
		// Sections stack vertically: the tutorial link, then pre-alignment, alignment and
		// post-alignment, with 10-pixel struts between the last three.
		JPanel component = new JPanel();
		component.setLayout(new javax.swing.BoxLayout(component, javax.swing.BoxLayout.Y_AXIS));
		component.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		// A focus listener shared by the text fields.
		final FocusListener listener = new ResetCaretPositionFocusListener();

		// =============================================================================================
		// fastp executable
		fastpExecutablePathTextField = new YappyTextField();
		// The bare button is kept for the size equalizing at the end of this method, while the row
		// returned by ExecutableSearchActions.create is what gets laid out.
		JButton chooseFastpButton = new JButton(new ChooseFileAction(
				fastpExecutablePathTextField,
				new ExecutableFileFileFilter("fastp Executable File")));
		JPanel chooseFastpButtonRow = ExecutableSearchActions.create(
				fastpExecutablePathTextField, "fastp", chooseFastpButton,
				() -> "");

		// fastp options
		fastpOptionsTextField = new PlaceholderTextArea("Set fastp options.");
		// The options area is filled here, before FastpOptionsPanel wraps it; the path fields are
		// filled only at the end of this method.
		this.fastpOptionsTextField.setText(this.getFastpOptions());

		// =============================================================================================
		// hisat2 executable
		hisat2ExecutablePathTextField = new YappyTextField();
		JButton chooseHisat2Button = new JButton(new ChooseFileAction(
				hisat2ExecutablePathTextField,
				new ExecutableFileFileFilter(aligner + " Executable File")));
		// The search name switches with the mode, but the field and the property it saves to stay
		// the same.
		JPanel chooseHisat2ButtonRow = ExecutableSearchActions.create(
				hisat2ExecutablePathTextField, kallisto ? "kallisto"
						: "hisat2", chooseHisat2Button, () -> "");

		hisat2IndexPathTextField = new YappyTextField();
		// The index button has no search row and is laid out on its own.
		JButton chooseHisat2IndexButton = new JButton(
				new ChooseFileAction(
						hisat2IndexPathTextField,
						new ReadableFileFileFilter(
								aligner + " Index File",
								new String[] {indexExtension})));

		// =============================================================================================
		// StringTie executable file
		stringTieExecutablePathTextField = new YappyTextField();
		JButton chooseStringTieButton = new JButton(new ChooseFileAction(
				stringTieExecutablePathTextField,
				new ExecutableFileFileFilter(
						"StringTie Executable File")));
		JPanel chooseStringTieButtonRow = ExecutableSearchActions.create(
				stringTieExecutablePathTextField, "stringtie",
				chooseStringTieButton, () -> "");

		// =============================================================================================
		// Annotation GTF file
		stringTieAnnotationPathTextField = new YappyTextField();
		stringTieAnnotationPathTextField.setToolTipText("Gzip-compressed annotation files (.gz) are supported.");
		JButton chooseAnnotationButton = new JButton(
				new ChooseFileAction(
						stringTieAnnotationPathTextField,
						new ReadableFileFileFilter(
								"Reference Annotation File",
								annotationExtensions)));

		JPanel tutorialPanel = new JPanel(new BorderLayout());
		component.add(tutorialPanel);
		{
			tutorialPanel.setBorder(BorderFactory.createEmptyBorder(20, 5, 20, 5));

			String tutorialUrl;
			// Kallisto mode links to the same manual on every system; otherwise Windows gets its
			// own tutorial and every other system gets the Mac one.
			if (SystemUtils.IS_OS_WINDOWS) {
				tutorialUrl = kallisto
						? "https://pachterlab.github.io/kallisto/manual"
						: TUTORIAL_URL_FOR_WINDOWS;
			} else {
				tutorialUrl = kallisto
						? "https://pachterlab.github.io/kallisto/manual"
						: TUTORIAL_URL_FOR_MAC;
			}
			JEditorPane editor = FrameworkComponentUtilities.createHtmlMessage(
					String.format("<a href=\"%s\">The instruction - how to set.</a>", tutorialUrl));
			tutorialPanel.add(editor, BorderLayout.WEST);
		}
		{
			/* =============================================================================================
			 * PRE-ALIGNMENT
			 * ============================================================================================*/

			// Title
			JPanel preAlignmentPanel = new JPanel();
			component.add(preAlignmentPanel);
			preAlignmentPanel.setBorder(BorderFactory.createTitledBorder("Pre-alignment"));

			/*
			 * Layout: SpringLayout Constraint Settings
			 */
			SpringLayout layout = new SpringLayout();
			// SpringLayout places each child only by the constraints below; the section's height
			// comes from the fixed size set at the end of this block.
			preAlignmentPanel.setLayout(layout);

			// Message: fastp executable
			JEditorPane fastpExecutableMessage = FrameworkComponentUtilities
					.createHtmlMessage(
							"The fastp Executable "
									+ "(<a href=\"https://github.com/OpenGene/fastp\">https://github.com/OpenGene/fastp</a>):");
			// Message panes are made non-focusable so keyboard focus moves only among the fields
			// and buttons.
			fastpExecutableMessage.setFocusable(false);
			// Each path field gets a verifier, the shared caret-reset focus listener and a
			// transfer handler that match its file kind, here an executable.
			fastpExecutablePathTextField.setInputVerifier(new ExecutableFileInputVerifier(
					fastpExecutablePathTextField, "fastp"));
			fastpExecutablePathTextField.addFocusListener(listener);
			fastpExecutablePathTextField.setTransferHandler(new ExecutableFileTransferHandler(
					fastpExecutablePathTextField));
			// The message sits 15 pixels below the section's top edge and 5 pixels from its left
			// edge.
			layout.putConstraint(
					SpringLayout.NORTH,
					fastpExecutableMessage,
					15,
					SpringLayout.NORTH,
					preAlignmentPanel);
			layout.putConstraint(
					SpringLayout.WEST,
					fastpExecutableMessage,
					5,
					SpringLayout.WEST,
					preAlignmentPanel);
			// The button row starts 1 pixel above the message's bottom edge, while the field
			// starts exactly at it.
			layout.putConstraint(
					SpringLayout.NORTH,
					chooseFastpButtonRow,
					-1,
					SpringLayout.SOUTH,
					fastpExecutableMessage);
			// On Windows the field is inset 5 pixels from the left, the row 4 pixels from the
			// right, with a 7-pixel gap between them. Elsewhere they touch the section edges and
			// each other.
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseFastpButtonRow,
						-4,
						SpringLayout.EAST,
						preAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						fastpExecutablePathTextField,
						5,
						SpringLayout.WEST,
						preAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						fastpExecutablePathTextField,
						-7,
						SpringLayout.WEST,
						chooseFastpButtonRow);
			} else {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseFastpButtonRow,
						0,
						SpringLayout.EAST,
						preAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						fastpExecutablePathTextField,
						0,
						SpringLayout.WEST,
						preAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						fastpExecutablePathTextField,
						0,
						SpringLayout.WEST,
						chooseFastpButtonRow);
			}
			layout.putConstraint(
					SpringLayout.NORTH,
					fastpExecutablePathTextField,
					0,
					SpringLayout.SOUTH,
					fastpExecutableMessage);

			// fastp Options.
			JEditorPane fastpOptionsMessage = FrameworkComponentUtilities
					.createHtmlMessage(
							"The Running Options "
									+ "(<a href=\"https://github.com/OpenGene/fastp#all-options\">https://github.com/OpenGene/fastp#all-options</a>):");
			fastpOptionsMessage.setFocusable(false);
			// Leaves 15 pixels between the executable field and the options heading.
			layout.putConstraint(
					SpringLayout.NORTH,
					fastpOptionsMessage,
					15,
					SpringLayout.SOUTH,
					fastpExecutablePathTextField);
			layout.putConstraint(
					SpringLayout.WEST,
					fastpOptionsMessage,
					5,
					SpringLayout.WEST,
					preAlignmentPanel);

			fastpOptionsTextField.addFocusListener(listener);
			// The options panel spans between 5-pixel side margins and ends 10 pixels above the
			// section bottom, so it takes whatever height the fixed section size leaves.
			fastpOptionsPanel = new FastpOptionsPanel(
					fastpOptionsTextField,
					new FastpPresetStore(FastpPresetStore.defaultPath()));
			layout.putConstraint(
					SpringLayout.NORTH,
					fastpOptionsPanel,
					2,
					SpringLayout.SOUTH,
					fastpOptionsMessage);
			layout.putConstraint(
					SpringLayout.WEST,
					fastpOptionsPanel,
					5,
					SpringLayout.WEST,
					preAlignmentPanel);
			layout.putConstraint(
					SpringLayout.EAST,
					fastpOptionsPanel,
					-5,
					SpringLayout.EAST,
					preAlignmentPanel);
			layout.putConstraint(
					SpringLayout.SOUTH,
					fastpOptionsPanel,
					-10,
					SpringLayout.SOUTH,
					preAlignmentPanel);

			preAlignmentPanel.add(fastpExecutableMessage);
			preAlignmentPanel.add(fastpExecutablePathTextField);
			preAlignmentPanel.add(chooseFastpButtonRow);
			preAlignmentPanel.add(fastpOptionsMessage);
			preAlignmentPanel.add(fastpOptionsPanel);
			{
				// Width is fixed at 675. Height is 42 plus the preferred heights of the four
				// stacked children plus the border insets; for example, 42+20+26+20+100+20+5 =
				// 233.
				Dimension size = new Dimension(
						675,
						42
								+ fastpExecutableMessage.getPreferredSize().height
								+ fastpExecutablePathTextField.getPreferredSize().height
								+ fastpOptionsMessage.getPreferredSize().height
								+ fastpOptionsPanel.getPreferredSize().height
								+ preAlignmentPanel.getInsets().top
								+ preAlignmentPanel.getInsets().bottom);
				// Maximum width is unbounded so the vertical BoxLayout can widen the section,
				// while its height stays fixed.
				preAlignmentPanel.setMaximumSize(new Dimension(
						Integer.MAX_VALUE,
						size.height));
				preAlignmentPanel.setMinimumSize(size);
				preAlignmentPanel.setPreferredSize(size);
			}
		}
		component.add(Box.createVerticalStrut(10));
		{
			/* =============================================================================================
			 * ALIGNMENT
			 * ============================================================================================*/

			// Title
			JPanel alignmentPanel = new JPanel();
			component.add(alignmentPanel);
			alignmentPanel.setBorder(BorderFactory.createTitledBorder("Alignment"));

			/*
			 * Layout: SpringLayout Constraint Settings
			 */
			SpringLayout layout = new SpringLayout();
			alignmentPanel.setLayout(layout);

			// Message: hisat2 executable
			JEditorPane hisat2ExecutableMessage = FrameworkComponentUtilities
					.createHtmlMessage(
							kallisto ? "The Kallisto Executable (<a href=\"https://github.com/pachterlab/kallisto/releases\">GitHub Releases</a>):"
									: "The HISAT2 Executable (<a href=\"https://daehwankimlab.github.io/hisat2/download/\">https://daehwankimlab.github.io/hisat2/download/</a>):");
			// Excluded from focus like the other message panes.
			hisat2ExecutableMessage.setFocusable(false);
			hisat2ExecutablePathTextField.setInputVerifier(new ExecutableFileInputVerifier(
					hisat2ExecutablePathTextField, aligner));
			hisat2ExecutablePathTextField.addFocusListener(listener);
			hisat2ExecutablePathTextField.setTransferHandler(new ExecutableFileTransferHandler(
					hisat2ExecutablePathTextField));
			layout.putConstraint(
					SpringLayout.NORTH,
					hisat2ExecutableMessage,
					15,
					SpringLayout.NORTH,
					alignmentPanel);
			layout.putConstraint(
					SpringLayout.WEST,
					hisat2ExecutableMessage,
					5,
					SpringLayout.WEST,
					alignmentPanel);
			layout.putConstraint(
					SpringLayout.NORTH,
					chooseHisat2ButtonRow,
					-1,
					SpringLayout.SOUTH,
					hisat2ExecutableMessage);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseHisat2ButtonRow,
						-4,
						SpringLayout.EAST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2ExecutablePathTextField,
						5,
						SpringLayout.WEST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						hisat2ExecutablePathTextField,
						-7,
						SpringLayout.WEST,
						chooseHisat2ButtonRow);
			} else {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseHisat2ButtonRow,
						0,
						SpringLayout.EAST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2ExecutablePathTextField,
						0,
						SpringLayout.WEST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						hisat2ExecutablePathTextField,
						0,
						SpringLayout.WEST,
						chooseHisat2ButtonRow);
			}
			layout.putConstraint(
					SpringLayout.NORTH,
					hisat2ExecutablePathTextField,
					0,
					SpringLayout.SOUTH,
					hisat2ExecutableMessage);

			// Message, input text: hisat2 index files
			JEditorPane hisat2IndexMessage = FrameworkComponentUtilities
					.createHtmlMessage(
							kallisto ? "The Kallisto Index (<a href=\"https://github.com/pachterlab/kallisto-transcriptome-indices\">Reference transcriptomes</a>):"
									: "The HISAT2 Indexes (<a href=\"https://daehwankimlab.github.io/hisat2/download/\">https://daehwankimlab.github.io/hisat2/download/</a>):");
			hisat2IndexMessage.setFocusable(false);
			layout.putConstraint(
					SpringLayout.NORTH,
					hisat2IndexMessage,
					15,
					SpringLayout.SOUTH,
					hisat2ExecutablePathTextField);
			layout.putConstraint(
					SpringLayout.WEST,
					hisat2IndexMessage,
					5,
					SpringLayout.WEST,
					alignmentPanel);

			// The label text names the index file type expected in the current mode.
			JLabel hisat2IndexLabel = new JLabel(
					kallisto ? "Select a transcriptome index (*.idx) file."
							: "Select one of index (*.ht2) files to specify a reference genome.");
			// The index field accepts only the mode's extension, .idx or .ht2, in both its
			// verifier and its drag-and-drop handler.
			hisat2IndexPathTextField.setInputVerifier(new ReadableFileInputVerifier(
					hisat2IndexPathTextField, aligner + " index", new String[] {indexExtension}));
			hisat2IndexPathTextField.addFocusListener(listener);
			hisat2IndexPathTextField.setTransferHandler(new ReadableFileTransferHandler(
					hisat2IndexPathTextField, new String[] {indexExtension}));
			layout.putConstraint(
					SpringLayout.NORTH,
					hisat2IndexLabel,
					0,
					SpringLayout.SOUTH,
					hisat2IndexMessage);
			// On Windows the label is indented 3 pixels from the heading; elsewhere it is flush
			// with it.
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2IndexLabel,
						3,
						SpringLayout.WEST,
						hisat2IndexMessage);

				// On Windows the index button sits 1 pixel below the label and the field 2 pixels
				// below it. Elsewhere the button starts 1 pixel above the label's bottom and the
				// field is flush with it.
				layout.putConstraint(
						SpringLayout.NORTH,
						chooseHisat2IndexButton,
						1,
						SpringLayout.SOUTH,
						hisat2IndexLabel);
				layout.putConstraint(
						SpringLayout.EAST,
						chooseHisat2IndexButton,
						-4,
						SpringLayout.EAST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2IndexPathTextField,
						5,
						SpringLayout.WEST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						hisat2IndexPathTextField,
						-7,
						SpringLayout.WEST,
						chooseHisat2IndexButton);
				layout.putConstraint(
						SpringLayout.NORTH,
						hisat2IndexPathTextField,
						2,
						SpringLayout.SOUTH,
						hisat2IndexLabel);
			} else {
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2IndexLabel,
						0,
						SpringLayout.WEST,
						hisat2IndexMessage);

				layout.putConstraint(
						SpringLayout.NORTH,
						chooseHisat2IndexButton,
						-1,
						SpringLayout.SOUTH,
						hisat2IndexLabel);
				layout.putConstraint(
						SpringLayout.EAST,
						chooseHisat2IndexButton,
						0,
						SpringLayout.EAST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						hisat2IndexPathTextField,
						0,
						SpringLayout.WEST,
						alignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						hisat2IndexPathTextField,
						0,
						SpringLayout.WEST,
						chooseHisat2IndexButton);
				layout.putConstraint(
						SpringLayout.NORTH,
						hisat2IndexPathTextField,
						0,
						SpringLayout.SOUTH,
						hisat2IndexLabel);
			}

			// Message: hisat index files
			JEditorPane hisat2IndexHintMessage;
			// The two texts differ only in where the line break falls.
			if (SystemUtils.IS_OS_WINDOWS) {
				hisat2IndexHintMessage = FrameworkComponentUtilities.createHtmlMessage(
						"<div style=\"font-size: 11px\">If the suitable index is not available "
								+ "on the website, you need to build it by yourself. Learn how to do it "
								+ "at \"The hisat2-build Indexer\"<br/>on <a "
								+ "href=\"https://daehwankimlab.github.io/hisat2/manual/\">"
								+ "https://daehwankimlab.github.io/hisat2/manual/</a>.</div>");
			} else {
				hisat2IndexHintMessage = FrameworkComponentUtilities.createHtmlMessage(
						"<div style=\"font-size: 11px\">If the suitable index is not available "
								+ "on the website, you need to build it by yourself. Learn how to do it "
								+ "at<br/>\"The hisat2-build Indexer\" on <a "
								+ "href=\"https://daehwankimlab.github.io/hisat2/manual/\">"
								+ "https://daehwankimlab.github.io/hisat2/manual/</a>.</div>");
			}
			// Kallisto mode replaces the hint built just above, so the system-specific text is
			// discarded.
			if (kallisto) {
				// Hisat2-build indexer is not needed for Kallisto.
				hisat2IndexHintMessage = FrameworkComponentUtilities
						.createHtmlMessage(
								"Select the matching index and GTF, or download a standard reference below.");
			}

			hisat2IndexHintMessage.setFocusable(false);
			// The hint sits 2 pixels under the index field, aligned with the headings.
			layout.putConstraint(
					SpringLayout.NORTH,
					hisat2IndexHintMessage,
					2,
					SpringLayout.SOUTH,
					hisat2IndexPathTextField);
			layout.putConstraint(
					SpringLayout.WEST,
					hisat2IndexHintMessage,
					5,
					SpringLayout.WEST,
					alignmentPanel);
			alignmentPanel.add(hisat2ExecutableMessage);
			alignmentPanel.add(hisat2ExecutablePathTextField);
			alignmentPanel.add(chooseHisat2ButtonRow);
			alignmentPanel.add(hisat2IndexMessage);
			alignmentPanel.add(hisat2IndexLabel);
			alignmentPanel.add(hisat2IndexPathTextField);
			alignmentPanel.add(chooseHisat2IndexButton);
			alignmentPanel.add(hisat2IndexHintMessage);

			if (kallisto) {
				// Lets the user download reference data into the index and GTF fields.
				JButton download = new JButton("Download reference data…");
				// The click handler is given the panel being built as parent, along with the index
				// and annotation fields.
				download.addActionListener(event -> KallistoReferenceDownload.show(
						component, hisat2IndexPathTextField,
						stringTieAnnotationPathTextField));
				layout.putConstraint(
						SpringLayout.NORTH,
						download,
						5,
						SpringLayout.SOUTH,
						hisat2IndexHintMessage);
				layout.putConstraint(
						SpringLayout.WEST,
						download,
						5,
						SpringLayout.WEST,
						alignmentPanel);
				alignmentPanel.add(download);
			}

			{
				// Unlike the pre-alignment section, this height is a fixed 215 rather than a sum
				// of children, whether or not the download button is present.
				Dimension size = new Dimension(675, 215);
				alignmentPanel.setMaximumSize(new Dimension(
						Integer.MAX_VALUE,
						size.height));
				alignmentPanel.setMinimumSize(size);
				alignmentPanel.setPreferredSize(size);
			}

		}
		component.add(Box.createVerticalStrut(10));
		{
			/* =============================================================================================
			 * POST-ALIGNMENT
			 * ============================================================================================*/

			// Title
			JPanel postAlignmentPanel = new JPanel();
			component.add(postAlignmentPanel);
			postAlignmentPanel.setBorder(BorderFactory.createTitledBorder(
					"Post-alignment"));

			/*
			 * Layout: SpringLayout Constraint Settings
			 */
			SpringLayout layout = new SpringLayout();
			postAlignmentPanel.setLayout(layout);

			// Message: StringTie executable
			JEditorPane stringTieExecutableMessage = FrameworkComponentUtilities
					.createHtmlMessage(
							"The StringTie Executable (<a href=\"https://ccb.jhu.edu/software/stringtie/index.shtml\">"
									+ "https://ccb.jhu.edu/software/stringtie/index.shtml</a>):");
			stringTieExecutableMessage.setFocusable(false);
			// The StringTie field is configured in both modes even though it is shown only outside
			// Kallisto mode.
			stringTieExecutablePathTextField.setInputVerifier(new ExecutableFileInputVerifier(
					stringTieExecutablePathTextField, "StringTie"));
			stringTieExecutablePathTextField.addFocusListener(listener);
			stringTieExecutablePathTextField.setTransferHandler(new ExecutableFileTransferHandler(
					stringTieExecutablePathTextField));
			layout.putConstraint(
					SpringLayout.NORTH,
					stringTieExecutableMessage,
					15,
					SpringLayout.NORTH,
					postAlignmentPanel);
			layout.putConstraint(
					SpringLayout.WEST,
					stringTieExecutableMessage,
					5,
					SpringLayout.WEST,
					postAlignmentPanel);
			layout.putConstraint(
					SpringLayout.NORTH,
					chooseStringTieButtonRow,
					-1,
					SpringLayout.SOUTH,
					stringTieExecutableMessage);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseStringTieButtonRow,
						-4,
						SpringLayout.EAST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						stringTieExecutablePathTextField,
						5,
						SpringLayout.WEST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						stringTieExecutablePathTextField,
						-7,
						SpringLayout.WEST,
						chooseStringTieButtonRow);
			} else {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseStringTieButtonRow,
						0,
						SpringLayout.EAST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						stringTieExecutablePathTextField,
						0,
						SpringLayout.WEST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						stringTieExecutablePathTextField,
						0,
						SpringLayout.WEST,
						chooseStringTieButtonRow);
			}
			layout.putConstraint(
					SpringLayout.NORTH,
					stringTieExecutablePathTextField,
					0,
					SpringLayout.SOUTH,
					stringTieExecutableMessage);

			// stringTieAnnotation
			JEditorPane stringTieAnnotationMessage = FrameworkComponentUtilities
					.createHtmlMessage(kallisto ? "The Matching GTF File:"
							:
							"The GTF/GFF3 File "
									+ "(<a href=\"https://ftp.ensembl.org/pub/current/gtf/\">"
									+ "https://ftp.ensembl.org/pub/current/gtf/</a>):");
			stringTieAnnotationMessage.setFocusable(false);
			// The annotation field accepts the mode's extension list, and the verifier's label
			// also follows the mode.
			stringTieAnnotationPathTextField.setInputVerifier(new ReadableFileInputVerifier(
					stringTieAnnotationPathTextField,
					kallisto ? "GTF annotation" : "StringTie annotation",
					annotationExtensions));
			stringTieAnnotationPathTextField.addFocusListener(listener);
			stringTieAnnotationPathTextField.setTransferHandler(new ReadableFileTransferHandler(
					stringTieAnnotationPathTextField, annotationExtensions));
			layout.putConstraint(
					SpringLayout.NORTH,
					stringTieAnnotationMessage,
					15,
					SpringLayout.SOUTH,
					stringTieExecutablePathTextField);
			layout.putConstraint(
					SpringLayout.WEST,
					stringTieAnnotationMessage,
					5,
					SpringLayout.WEST,
					postAlignmentPanel);
			layout.putConstraint(
					SpringLayout.NORTH,
					chooseAnnotationButton,
					-1,
					SpringLayout.SOUTH,
					stringTieAnnotationMessage);
			if (SystemUtils.IS_OS_WINDOWS) {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseAnnotationButton,
						-4,
						SpringLayout.EAST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						stringTieAnnotationPathTextField,
						5,
						SpringLayout.WEST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						stringTieAnnotationPathTextField,
						-7,
						SpringLayout.WEST,
						chooseAnnotationButton);
			} else {
				layout.putConstraint(
						SpringLayout.EAST,
						chooseAnnotationButton,
						0,
						SpringLayout.EAST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.WEST,
						stringTieAnnotationPathTextField,
						0,
						SpringLayout.WEST,
						postAlignmentPanel);
				layout.putConstraint(
						SpringLayout.EAST,
						stringTieAnnotationPathTextField,
						0,
						SpringLayout.WEST,
						chooseAnnotationButton);
			}
			layout.putConstraint(
					SpringLayout.NORTH,
					stringTieAnnotationPathTextField,
					0,
					SpringLayout.SOUTH,
					stringTieAnnotationMessage);

			// In Kallisto mode the StringTie message, field and button row are never added,
			// although their constraints above are still registered.
			if (!kallisto) {
				postAlignmentPanel.add(stringTieExecutableMessage);
			}
			if (!kallisto) {
				postAlignmentPanel.add(stringTieExecutablePathTextField);
			}
			if (!kallisto) {
				postAlignmentPanel.add(chooseStringTieButtonRow);
			}
			postAlignmentPanel.add(stringTieAnnotationMessage);
			postAlignmentPanel.add(stringTieAnnotationPathTextField);
			postAlignmentPanel.add(chooseAnnotationButton);

			// The HTML label breaks the hint into two lines, and GFF3 is listed only outside
			// Kallisto mode.
			JLabel annotationFormatHint = new JLabel(
					"<html>Supported formats: "
							+ (kallisto ? "GTF (.gtf)" : "GTF (.gtf), GFF3 (.gff)")
							+ "<br>(including gzip-compressed .gz files).</html>");
			postAlignmentPanel.add(annotationFormatHint);
			layout.putConstraint(
					SpringLayout.NORTH,
					annotationFormatHint,
					5,
					SpringLayout.SOUTH,
					stringTieAnnotationPathTextField);
			layout.putConstraint(
					SpringLayout.WEST,
					annotationFormatHint,
					0,
					SpringLayout.WEST,
					stringTieAnnotationPathTextField);
			// With the StringTie row absent, the annotation heading is re-anchored 15 pixels below
			// the section top. This replaces its earlier top constraint, which referred to the
			// field that is not shown.
			if (kallisto) {
				layout.putConstraint(
						SpringLayout.NORTH,
						stringTieAnnotationMessage,
						15,
						SpringLayout.NORTH,
						postAlignmentPanel);
			}

			{
				// The section is shorter in Kallisto mode because the StringTie row is left out.
				Dimension size = new Dimension(675, kallisto ? 125 : 190);
				postAlignmentPanel.setMaximumSize(new Dimension(
						Integer.MAX_VALUE,
						size.height));
				postAlignmentPanel.setMinimumSize(size);
				postAlignmentPanel.setPreferredSize(size);
			}

			// All five choose buttons take part, including the StringTie one that Kallisto mode
			// does not display.
			List<JButton> buttonList = List.of(
					chooseFastpButton,
					chooseHisat2Button,
					chooseHisat2IndexButton,
					chooseStringTieButton,
					chooseAnnotationButton);
			// Make the sizes of these buttons the same.
			buttonList
					.stream()
					.max(Comparator.comparingInt(b -> b.getText().length()))
					.ifPresent(
							largestButton -> {
								// The model is the button with the longest label text, not the
								// widest preferred size; for example, labels of 6 and 10
								// characters give every button the 10-character button's size.
								Dimension largestButtonSize = largestButton.getPreferredSize();
								buttonList
										.stream()
										.filter(button -> button != largestButton)
										.forEach(
												button -> button.setPreferredSize(largestButtonSize));
							});
		}
		// initialize with the current values.
		this.fastpExecutablePathTextField.setText(this.getFastpExecutable());
		// Each field is filled from its stored value and its caret moved to 0, so the start of a
		// long path is what shows.
		this.fastpExecutablePathTextField.setCaretPosition(0);
		this.fastpOptionsTextField.setCaretPosition(0);
		this.hisat2ExecutablePathTextField.setText(this.getHisat2Executable());
		this.hisat2ExecutablePathTextField.setCaretPosition(0);
		this.hisat2IndexPathTextField.setText(this.getHisat2Index());
		this.hisat2IndexPathTextField.setCaretPosition(0);
		this.stringTieExecutablePathTextField
				.setText(this.getStringTieExecutable());
		this.stringTieExecutablePathTextField.setCaretPosition(0);
		this.stringTieAnnotationPathTextField
				.setText(this.getStringTieAnnotation());
		this.stringTieAnnotationPathTextField.setCaretPosition(0);

		return component;
	}

	public boolean isValidFastpExecutable(String pathStr) {
		// The three executable checks share this one PathUtils test.
		return PathUtils.isValidExecutableFile(pathStr);
	}

	public boolean isValidHisat2Executable(String pathStr) {
		return PathUtils.isValidExecutableFile(pathStr);
	}

	public boolean isValidHisat2Index(String pathStr) {
		// Only the .ht2 extension is accepted here.
		return PathUtils.isValidReadableFile(
				pathStr,
				new String[] {RnaSeqPipelinePreference.HISAT2_INDEX_EXTENSION});
	}

	public boolean isValidStringTieExecutable(String pathStr) {
		return PathUtils.isValidExecutableFile(pathStr);
	}

	public boolean isValidStringTieAnnotation(String pathStr) {
		// Accepts the four endings in ANNOTATION_FILE_EXTENSIONS.
		return PathUtils.isValidReadableFile(
				pathStr,
				ANNOTATION_FILE_EXTENSIONS);
	}

	private String getProperty(String key, String defaultValue) {
		// Reads and writes all go through the single configuration returned by the static
		// getConfiguration accessor, so every instance sees the same values.
		return Subio.getConfiguration().getString(key, defaultValue);
	}

	private String getProperty(String key) {
		return this.getProperty(key, "");
	}

	private void setProperty(String key, String value, String defaultValue) {
		Configuration config = Subio.getConfiguration();
		// The old value is read with the same default as the matching getter, and the event is
		// fired only after the new value is written.
		String old = config.getString(key, defaultValue);
		config.setProperty(key, value);
		this.firePropertyChange(key, old, value);
	}

	private void setProperty(String key, String value) {
		this.setProperty(key, value, "");
	}

	@Override
	public String getLabel() {
		return "Settings";
	}

	public Icon getLabelIcon() {
		return null;
	}

	// For save button.
	private static class SaveAction extends AbstractAction {
		private final JDialog dialog;

		private final RnaSeqPipelinePreference preference;

		/**
		 * Holds the dialog it closes and the preference it saves.
		 */
		public SaveAction(JDialog dialog, RnaSeqPipelinePreference preference) {
			super("Save");

			this.dialog = dialog;
			this.preference = preference;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// save can throw UncheckedIOException. Its cause, which that exception type always
				// carries, supplies the message shown, and the return keeps the dialog open so the
				// user can retry or cancel.
				this.preference.save();
			} catch (UncheckedIOException error) {
				JOptionPane.showMessageDialog(
						this.dialog,
						error.getCause().getMessage(),
						"Cannot Save fastp Presets",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Hiding the modal dialog returns control to showDialog, which then disposes it.
			dialog.setVisible(false);
		}
	}

	// For cancel button.
	private static class CancelAction extends AbstractAction {
		private final JDialog dialog;

		/**
		 * Holds the dialog it hides.
		 */
		public CancelAction(JDialog dialog) {
			super("Cancel");

			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Cancel only hides the dialog. Nothing is written, and showDialog then discards the
			// edited fields.
			dialog.setVisible(false);
		}
	}
}
