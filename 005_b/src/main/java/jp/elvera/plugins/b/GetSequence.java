/*
 * Writes a FASTA record for each entry of a genome table, using the chromosome files found in a
 * chosen directory. The window gathers three inputs: the directory, the table (dropped on the
 * track label or taken from the selected biological table) and the mode. Run copies these and
 * hands them to a SwingWorker. The worker points SeqFileManager at the directory and walks the
 * chromosomes in sorted order. For each chromosome it reads the first sequence of its file and
 * cuts each entry's bases, whole or block by block. done shows the count, and dispose cancels a
 * running worker.
 */
package jp.elvera.plugins.b;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.plugins.common.ChromNameComparator;
import jp.elvera.plugins.common.GenomicAnalysisUIUtils;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.plugins.common.ReadFastaException;
import jp.elvera.plugins.common.SearchModeKind;
import jp.elvera.plugins.common.SeqFileManager;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

import org.apache.commons.lang.StringUtils;
import org.biojava.bio.BioException;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.io.SeqIOTools;
import org.biojava.bio.symbol.AlphabetManager;

/**
 * Plug-in that writes the genomic sequences of the entries of a track (a region list, a
 * measurement list or the current genome) to a FASTA file. The sequences are read from the FASTA
 * files, one a chromosome, in a directory the user picks; entries on the minus strand give the
 * reverse complement. In Blocks mode the blocks of an entry are joined.
 */
public class GetSequence implements IActionPlugin {

	/** The name of this plug-in */
	public static final String PLUGIN_NAME = "Get Sequence";

	private static final Logger LOGGER = Logger.getLogger(GetSequence.class.getName());

	/** Settings key of the directory of the sequence files */
	private static final String KEY_DIRECTORY = "getsequence.directory";

	/** Bases a line of the written FASTA file */
	private static final int LINE_LENGTH = 60;

	private final ImageIcon icon;

	private final PluginConfigWrapper configWrapper;

	final JFrame window;

	/**
	 * Not editable; only the chooser or the stored setting fills it.
	 */
	JTextField directoryText;

	TrackLabel trackLabel;

	private JToggleButton genomeButton;

	JRadioButton blocksRadioButton;

	JButton runButton;

	JLabel resultLabel;

	/** The track whose entries are written */
	IGenomeTable genomeTable;

	/**
	 * Null until the first Run; updateRunButton treats a finished worker like none.
	 */
	SwingWorker<Integer, String> worker;

	/**
	 * @param icon the icon of the plug-in
	 * @param configWrapper the settings of the plug-in package
	 */
	public GetSequence(final ImageIcon icon, final PluginConfigWrapper configWrapper) {
		this.icon = icon;
		this.configWrapper = configWrapper;
		this.window = new JFrame(PLUGIN_NAME);
		initialize();
	}

	private void initialize() {
		window.setIconImage(icon.getImage());
		// Closing the frame only hides it, so execute can show the same frame again. Closing
		// doesn't go through dispose(), so a running worker isn't cancelled.
		window.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
		window.setContentPane(content);

		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.EAST;
		form.add(new JLabel("Sequence File Directory:"), c);
		directoryText = new JTextField(25);
		directoryText.setEditable(false);
		String dirPath = configWrapper.getString(KEY_DIRECTORY);
		// The stored directory is used only if it still exists as a directory.
		if (dirPath != null && new File(dirPath).isDirectory()) {
			directoryText.setText(dirPath);
		}
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		form.add(directoryText, c);
		JButton openButton = new JButton("Open...");
		openButton.addActionListener(e -> chooseDirectory());
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		form.add(openButton, c);

		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		form.add(new JLabel("Track:"), c);
		trackLabel = new TrackLabel();
		trackLabel.setTransferHandler(new TrackLabelTransferHandler(trackLabel));
		trackLabel.setPlaceholder("Drop a Region List or Measurement List.");
		trackLabel.addPropertyChangeListener(TrackLabel.TRACK_PROPERTY, e -> {
			// A dropped track replaces the table and unselects the genome toggle, so only one
			// source is active.
			genomeTable = trackLabel.getTrack();
			genomeButton.setSelected(false);
			updateRunButton();
		});
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(trackLabel, c);
		genomeButton = GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
		genomeButton.addActionListener(e -> setBiologicalTable());
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		form.add(genomeButton, c);

		c.gridx = 0;
		c.gridy = 2;
		form.add(new JLabel("Mode:"), c);
		JPanel modePanel = new JPanel();
		modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.X_AXIS));
		// Whole is the default; run only asks whether Blocks is selected.
		JRadioButton wholeRadioButton = new JRadioButton(SearchModeKind.WHOLE.getValue(), true);
		blocksRadioButton = new JRadioButton(SearchModeKind.BLOCKS.getValue());
		ButtonGroup group = new ButtonGroup();
		group.add(wholeRadioButton);
		group.add(blocksRadioButton);
		modePanel.add(wholeRadioButton);
		modePanel.add(blocksRadioButton);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		form.add(modePanel, c);
		content.add(form, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// A single space keeps the label one text line tall while it shows no result.
		resultLabel = new JLabel(" ");
		buttons.add(resultLabel);
		buttons.add(Box.createHorizontalGlue());
		runButton = new JButton("Run...");
		runButton.addActionListener(e -> chooseOutputFile());
		buttons.add(runButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dispose());
		buttons.add(cancelButton);
		content.add(buttons, BorderLayout.SOUTH);
		updateRunButton();
	}

	private void updateRunButton() {
		// Run needs a directory, a table and no worker still running.
		runButton.setEnabled(!directoryText.getText().isEmpty() && genomeTable != null
				&& (worker == null || worker.isDone()));
	}

	private void chooseDirectory() {
		AdvancedFileChooser chooser = new AdvancedFileChooser();
		chooser.setFileSelectionMode(AdvancedFileChooser.DIRECTORIES_ONLY);
		File oldDir = new File(directoryText.getText());
		// When the field holds no existing directory, the chooser opens at its default.
		if (oldDir.isDirectory()) {
			chooser.setCurrentDirectory(oldDir);
		}
		if (chooser.showOpenDialog(window) == AdvancedFileChooser.APPROVE_OPTION) {
			File dir = chooser.getSelectedFile();
			directoryText.setText(dir.getPath());
			// Saved so that the next construction restores it.
			configWrapper.setProperty(KEY_DIRECTORY, dir.getPath());
			updateRunButton();
		}
	}

	/**
	 * Uses the loaded genome as the track.
	 */
	private void setBiologicalTable() {
		IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		IGenomeTable table = manager == null ? null : (IGenomeTable) manager.getSelectedElement();
		// With no manager or no selected table, the toggle is turned off and the previous track
		// stays.
		if (table == null) {
			genomeButton.setSelected(false);
			return;
		}
		trackLabel.setText(null);
		genomeTable = table;
		genomeButton.setSelected(true);
		updateRunButton();
	}

	private void chooseOutputFile() {
		AdvancedFileChooser chooser = new AdvancedFileChooser();
		chooser.setSelectedFile(new File("sequences.fa"));
		if (chooser.showSaveDialog(window) == AdvancedFileChooser.APPROVE_OPTION) {
			run(chooser.getSelectedFile());
		}
	}

	/**
	 * Writes the sequences of the track's entries to the file in the background.
	 */
	void run(final File outputFile) {
		final File directory = new File(directoryText.getText());
		if (!directory.isDirectory()) {
			JOptionPane.showMessageDialog(window, "\"" + directory.getPath() + "\" doesn't exist.", PLUGIN_NAME,
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Inputs are copied on the event thread, so the background work doesn't read Swing
		// components and later edits don't change a running job.
		final IGenomeTable table = genomeTable;
		final boolean blocks = blocksRadioButton.isSelected();
		worker = new SwingWorker<Integer, String>() {
			@Override
			protected Integer doInBackground() throws Exception {
				// SeqFileManager is a shared singleton; writeSequences finds each chromosome's
				// file through the directory set here.
				SeqFileManager.getInstance().setDirectory(directory);
				// newBufferedWriter creates or truncates the file, and try-with-resources closes
				// it even when writing fails or is cancelled.
				try (Writer writer = Files.newBufferedWriter(outputFile.toPath(), StandardCharsets.UTF_8)) {
					return writeSequences(table, blocks, writer, this);
				}
			}

			@Override
			protected void done() {
				try {
					resultLabel.setText(get() + " sequences written");
				} catch (CancellationException | InterruptedException e) {
					resultLabel.setText(" ");
				} catch (ExecutionException e) {
					// The cause is the IOException or ReadFastaException thrown by the background
					// work.
					LOGGER.log(Level.WARNING, "Failed to get sequences.", e.getCause());
					resultLabel.setText(" ");
					JOptionPane.showMessageDialog(window, e.getCause().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
				updateRunButton();
			}
		};
		resultLabel.setText("Running...");
		// Disabled before execute so a second click can't start another worker.
		runButton.setEnabled(false);
		worker.execute();
	}

	/**
	 * Writes one FASTA record an entry, chromosome by chromosome, for the chromosomes whose
	 * sequence file the SeqFileManager holds.
	 *
	 * @return the number of records written
	 */
	private static int writeSequences(final IGenomeTable table, final boolean blocks, final Writer writer,
			final SwingWorker<Integer, String> worker) throws IOException, ReadFastaException {
		String[] chroms = table.getChroms();
		// ChromNameComparator fixes the order in which chromosomes, and so records, are written.
		Arrays.sort(chroms, new ChromNameComparator());
		int count = 0;
		for (String chrom : chroms) {
			File file = SeqFileManager.getInstance().getFile(chrom);
			// Cancellation is checked once per chromosome, so a cancel takes effect at the next
			// chromosome.
			if (worker.isCancelled()) {
				break;
			}
			// A chromosome with no file is skipped, and its entries are neither written nor
			// counted.
			if (file == null || !file.exists()) {
				continue;
			}
			// The whole first record of the file is held in memory while that chromosome's entries
			// are cut.
			Sequence seq = readFirstSequence(file);
			for (IBiologicalEntry entry : table.getEntries(chrom)) {
				String bases = getBases(seq, entry, blocks);
				// The joined string is turned as a whole, so in Blocks mode the block order is
				// reversed too.
				if (entry.getStrand() == Strand.MINUS) {
					bases = GenomicAnalysisUtils.getReverseSequence(bases);
				}
				// An empty or null name falls back to the ID. An entry geneA on chr1 from 100 to
				// 250 gives the header >geneA chr1:100-250 followed by its strand in parentheses.
				writer.write(">" + StringUtils.defaultIfEmpty(entry.getName(), entry.getID())
						+ " " + chrom + ":" + entry.getStartByStrand() + "-" + entry.getEndByStrand() + "("
						+ entry.getStrand() + ")\n");
				// Wraps at LINE_LENGTH: 130 bases give lines of 60, 60 and 10; empty bases give
				// only the header.
				for (int i = 0; i < bases.length(); i += LINE_LENGTH) {
					writer.write(bases, i, Math.min(LINE_LENGTH, bases.length() - i));
					writer.write('\n');
				}
				// Counts records with an empty sequence too.
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the bases from the entry's start to its end (1-based, both included), or those of
	 *         its blocks joined, cut to the sequence
	 */
	private static String getBases(final Sequence seq, final IBiologicalEntry entry, final boolean blocks) {
		int start = entry.getStartByStrand();
		IBlock[] entryBlocks = entry.getBlocks();
		// The whole range is used when Blocks is off or the entry has no blocks.
		if (!blocks || entryBlocks == null || entryBlocks.length == 0) {
			return subSequence(seq, start, entry.getEndByStrand());
		}
		StringBuilder builder = new StringBuilder();
		for (IBlock block : entryBlocks) {
			// Block positions are offsets from the entry start: with start 1000, blocks 0-99 and
			// 200-299 take bases 1000-1099 and 1200-1299.
			builder.append(subSequence(seq, start + block.getStart(), start + block.getEnd()));
		}
		return builder.toString();
	}

	private static String subSequence(final Sequence seq, final int start, final int end) {
		// Clamps the range to the sequence. On a 500-base sequence, 480-520 gives 480-500 (21
		// bases), and a range past the end gives an empty string.
		int from = Math.max(start, 1);
		int to = Math.min(end, seq.length());
		return from > to ? "" : seq.subStr(from, to);
	}

	/**
	 * Reads the first record of a FASTA file, gzipped or not.
	 */
	private static Sequence readFirstSequence(final File file) throws IOException, ReadFastaException {
		// The file stream is its own resource, so it is closed even if GZIPInputStream fails on a
		// bad header; whether to gunzip is judged from the file name.
		try (InputStream fileIn = new BufferedInputStream(new FileInputStream(file));
				InputStream in = SeqFileManager.isGZFile(file.getName())
						? new GZIPInputStream(fileIn)
						: fileIn) {
			SequenceIterator iterator = SeqIOTools.readFasta(in, AlphabetManager.alphabetForName("DNA"))
					.sequenceIterator();
			// An empty FASTA file is an error rather than an empty record.
			if (!iterator.hasNext()) {
				throw new ReadFastaException("\"" + file.getName() + "\" holds no sequence.");
			}
			return iterator.nextSequence();
		} catch (BioException | OutOfMemoryError e) {
			throw new ReadFastaException("An error occurred while attempting to read \"" + file.getName() + "\".", e);
		}
	}

	@Override
	public void execute(final Object input) {
		window.pack();
		// Keeps the packed height but makes the frame at least 520 wide; the input is ignored.
		window.setMinimumSize(new Dimension(520, window.getHeight()));
		window.setLocationRelativeTo(null);
		window.setVisible(true);
	}

	/**
	 * Stops a running worker and hides the window.
	 */
	@Override
	public void dispose() {
		if (worker != null && !worker.isDone()) {
			// cancel(true) also interrupts the worker thread; writeSequences stops at the next
			// chromosome check.
			worker.cancel(true);
		}
		// Only hidden, so execute can show the same frame and its settings again.
		window.setVisible(false);
	}

	@Override
	public Component getComponent() {
		return null;
	}

	@Override
	public String getLabel() {
		return PLUGIN_NAME;
	}

	@Override
	public Icon getLabelIcon() {
		return icon;
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	@Override
	public String getID() {
		return getClass().getName();
	}
}
