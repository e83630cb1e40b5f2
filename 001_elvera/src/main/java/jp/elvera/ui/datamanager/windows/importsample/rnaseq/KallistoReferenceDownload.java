/*
 * Lets the user pick a species and a parent folder, then downloads a prebuilt kallisto index
 * archive and the matching Ensembl GTF into a new, uniquely named subfolder while a modal dialog
 * shows progress. A SwingWorker runs the downloads, the extraction and the decompression off the
 * event thread and publishes status text. On success it fills the caller's index and GTF text
 * fields; on failure it logs, shows an error and leaves the fields as they were. Cancel interrupts
 * the worker, and copy and extract poll the interrupt flag so their stream loops stop promptly.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.AdvancedFileChooser;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.tukaani.xz.XZInputStream;

final class KallistoReferenceDownload {
	private static final Logger LOGGER = Logger.getLogger(KallistoReferenceDownload.class.getName());

	/**
	 * download, ensembl and gtf build the index archive name, the Ensembl directory and the GTF
	 * file name; toString is the text the species dialog shows.
	 */
	record Species(String name, String download, String ensembl, String gtf) { @Override public String toString() { return name + " (Ensembl 108, standard index)"; } }
	static final List<Species> SPECIES = List.of(
		new Species("Human", "human", "homo_sapiens", "Homo_sapiens.GRCh38.108.gtf.gz"),
		new Species("Mouse", "mouse", "mus_musculus", "Mus_musculus.GRCm39.108.gtf.gz"),
		new Species("Dog", "dog", "canis_lupus_familiaris", "Canis_lupus_familiaris.ROS_Cfam_1.0.108.gtf.gz"),
		new Species("Rhesus macaque", "monkey", "macaca_mulatta", "Macaca_mulatta.Mmul_10.108.gtf.gz"),
		new Species("Zebrafish", "zebrafish", "danio_rerio", "Danio_rerio.GRCz11.108.gtf.gz"));
	private KallistoReferenceDownload() {}

	/**
	 * Where the index archives are downloaded from; the setting elvera.kallisto.indexBaseUrl (a
	 * system property) points it at another server.
	 */
	static String indexBaseUrl() { return System.getProperty("elvera.kallisto.indexBaseUrl", "https://github.com/pachterlab/kallisto-transcriptome-indices/releases/download/v1/"); }

	/**
	 * Where the GTF files are downloaded from; the setting elvera.kallisto.gtfBaseUrl (a system
	 * property) points it at another server.
	 */
	static String gtfBaseUrl() { return System.getProperty("elvera.kallisto.gtfBaseUrl", "https://ftp.ensembl.org/pub/release-108/gtf/"); }

	static void show(Component owner, JTextField index, JTextField gtf) {
		Species selected = (Species) JOptionPane.showInputDialog(owner, "Choose a reference species", "Download Reference Data", JOptionPane.PLAIN_MESSAGE, null, SPECIES.toArray(), SPECIES.get(0));
		if (selected == null) return;
		JFileChooser chooser = new AdvancedFileChooser(); chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); chooser.setDialogTitle("Save reference data in…");
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) return;
		// The random UUID suffix gives a fresh folder each time, e.g.
		// kallisto-human-ensembl108-<uuid>, so the CREATE_NEW writes below never meet files from
		// earlier downloads.
		Path folder = chooser.getSelectedFile().toPath().resolve("kallisto-" + selected.download + "-ensembl108-" + UUID.randomUUID());
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(owner), "Downloading Reference Data", Dialog.ModalityType.APPLICATION_MODAL);
		JLabel status = new JLabel("Downloading index and matching GTF…"); JProgressBar progress = new JProgressBar(); progress.setIndeterminate(true);
		JPanel panel = new JPanel(new BorderLayout(8,8)); panel.setBorder(BorderFactory.createEmptyBorder(18,18,18,18)); panel.add(status, BorderLayout.NORTH); panel.add(progress); JButton cancel = new JButton("Cancel"); panel.add(cancel, BorderLayout.SOUTH); dialog.setContentPane(panel); dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		SwingWorker<Path,String> worker = new SwingWorker<>() { @Override protected Path doInBackground() throws Exception {
			// createDirectory fails if the folder exists or the chosen parent has gone; every file
			// is then written with CREATE_NEW into this empty folder.
			Files.createDirectory(folder); Path archive = folder.resolve("reference.tar.xz");
			// For Human the URL is the base plus human_index_standard.tar.xz; the base is joined
			// by plain concatenation, so it must end in '/'.
			download(URI.create(indexBaseUrl()+selected.download+"_index_standard.tar.xz"), archive);
			publish("Extracting transcriptome index…"); LOGGER.info("Extracting reference index: " + archive); extract(archive, folder);
			// The GTF URL is base + ensembl directory + "/" + file, e.g.
			// homo_sapiens/Homo_sapiens.GRCh38.108.gtf.gz.
			Path compressedGtf = folder.resolve(selected.gtf); publish("Downloading matching Ensembl GTF…"); download(URI.create(gtfBaseUrl()+selected.ensembl+"/"+selected.gtf), compressedGtf);
			// Strips only a trailing .gz, e.g. Homo_sapiens.GRCh38.108.gtf.gz becomes
			// Homo_sapiens.GRCh38.108.gtf, which is the path handed to done().
			Path output = folder.resolve(selected.gtf.replaceFirst("\\.gz$", ""));
			// The compressed GTF is kept beside the decompressed copy.
			try (GZIPInputStream input = new GZIPInputStream(Files.newInputStream(compressedGtf)); OutputStream writer = Files.newOutputStream(output, StandardOpenOption.CREATE_NEW)) { LOGGER.info("Extracting reference GTF: " + compressedGtf); copy(input, writer); }
			Files.writeString(folder.resolve("reference-source.txt"), "Source: https://github.com/pachterlab/kallisto-transcriptome-indices\nSpecies: "+selected.name+"\nEnsembl release: 108\nIndex: standard, v1\nGTF: "+selected.gtf+"\n", StandardOpenOption.CREATE_NEW);
			LOGGER.info("Reference data download completed: " + folder);
			// When several status messages arrive in one batch, only the latest is shown.
			return output; } @Override protected void process(List<String> chunks) { status.setText(chunks.get(chunks.size() - 1)); }
			// get() wraps worker failures in ExecutionException, so the cause is logged and shown.
			// A cancelled worker makes get() throw CancellationException, which closes the dialog
			// without a message. The dialog is disposed in every case, which also ends the modal
			// setVisible call in show.
			@Override protected void done() { try { Path annotation = get(); index.setText(folder.resolve("index.idx").toString()); gtf.setText(annotation.toString()); } catch (CancellationException cancelled) {
			} catch (Exception e) { Throwable c = e.getCause()==null ? e : e.getCause(); recordFailure(selected.name, folder, c); JOptionPane.showMessageDialog(dialog, "Reference download failed. Existing settings were retained.\n" + c.getMessage() + "\nSee the application log (subio*.log) for details.", "Download Failed", JOptionPane.ERROR_MESSAGE); } finally { dialog.dispose(); } } };
		// cancel(true) interrupts the worker thread; disabling the button means cancel is
		// requested only once.
		cancel.addActionListener(event -> { worker.cancel(true); cancel.setEnabled(false); status.setText("Cancelling…"); });
		// Because default closing is disabled, closing the window acts like pressing Cancel.
		dialog.addWindowListener(new WindowAdapter() { @Override public void windowClosing(WindowEvent event) { cancel.doClick(); } });
		// The worker starts before setVisible, which blocks on the modal dialog until done()
		// disposes it.
		worker.execute(); dialog.pack(); dialog.setLocationRelativeTo(owner); dialog.setVisible(true);
	}

	// Only index.idx and t2g.txt are extracted, flattened into the target folder
	static void extract(Path archive, Path target) throws IOException, InterruptedException {
		// Set only after index.idx has been written.
		boolean hasIndex = false;
		try (TarArchiveInputStream input = new TarArchiveInputStream(new XZInputStream(Files.newInputStream(archive)))) {
			// Each entry is checked for interruption, an absolute path and '..' segments. Only the
			// last path segment is kept, so dir/index.idx is written as target/index.idx, and a
			// second entry with the same base name fails on CREATE_NEW. copy reads only the
			// current entry's data from the tar stream.
			for (TarArchiveEntry entry; (entry = input.getNextEntry()) != null;) { checkThread(); if (!entry.isFile()) continue; String name = entry.getName().replace('\\','/'); if (name.startsWith("/")||Arrays.asList(name.split("/")).contains("..")) throw new IOException("Unsafe reference archive path"); name = name.substring(name.lastIndexOf('/')+1); if (List.of("index.idx","t2g.txt").contains(name)) { try (OutputStream o = Files.newOutputStream(target.resolve(name), StandardOpenOption.CREATE_NEW)) { copy(input,o); } hasIndex |= name.equals("index.idx"); } }
		}
		// An archive whose index.idx is missing or empty is rejected.
		if (!hasIndex || Files.size(target.resolve("index.idx")) == 0) throw new IOException("Reference archive has no index.idx");
	}
	/**
	 * Connect and read timeouts are 20 seconds each, and HTTPS connections take their socket
	 * factory from ReferenceDownloadTls. CREATE_NEW makes an existing output file fail rather than
	 * be overwritten.
	 */
	static void download(URI uri, Path output) throws IOException, InterruptedException { LOGGER.info("Downloading reference data: " + uri + " -> " + output); URLConnection connection = uri.toURL().openConnection(); connection.setConnectTimeout(20_000); connection.setReadTimeout(20_000); if (connection instanceof HttpsURLConnection tls) ReferenceDownloadTls.configure(tls::setSSLSocketFactory); connection.setRequestProperty("User-Agent","Subio-Platform"); try (InputStream input = connection.getInputStream(); OutputStream writer = Files.newOutputStream(output, StandardOpenOption.CREATE_NEW)) { copy(input, writer); } }
	static void recordFailure(String species, Path destination, Throwable failure) { LOGGER.log(Level.WARNING, "Reference data download failed. Species=" + species + "; destination=" + destination, failure); }
	/**
	 * Copies in 1 MiB chunks until read returns -1, checking for cancellation between chunks.
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException, InterruptedException { byte[] bytes = new byte[1 << 20]; for (int read; (read = input.read(bytes)) >= 0;) { checkThread(); output.write(bytes, 0, read); } }
	/**
	 * Reads the interrupt flag without clearing it.
	 */
	private static void checkThread() throws InterruptedException { if (Thread.currentThread().isInterrupted()) throw new InterruptedException("Reference download cancelled"); }
}
