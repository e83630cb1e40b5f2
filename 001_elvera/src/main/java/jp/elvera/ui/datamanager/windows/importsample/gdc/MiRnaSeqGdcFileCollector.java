/*
 * Renames a downloaded GDC file for miRNA-seq import within its own folder. The new name is the
 * hit's file_id, a hyphen, then a filename built from the data-type/column pair given at
 * construction. postProcess returns the renamed file.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;
import jp.elvera.model.gdc.response.Files;
import jp.elvera.ui.datamanager.windows.importsample.ImportSampleUtilities;

import org.apache.commons.io.FileUtils;

public class MiRnaSeqGdcFileCollector extends GdcFileCollector {

	private static final Logger LOGGER = Logger.getLogger(MiRnaSeqGdcFileCollector.class.getName());

	private final DataTypeColumnPair pair;

	public MiRnaSeqGdcFileCollector(List<Files.Hit> hits, DataTypeColumnPair pair) {
		super(hits);
		this.pair = pair;
	}

	@Override
	protected File postProcess(File file, Files.Hit hit) throws IOException {
		// Prefixing file_id keeps names of different hits distinct inside one folder, e.g. id abc
		// gives abc-<generated name>.
		File tmpDestinationFile = new File(file.getParentFile(), String.join("-",
				hit.file_id, ImportSampleUtilities.createMiRnaSeqFilename(pair)));
		try {
			FileUtils.moveFile(file, tmpDestinationFile);
		} catch (IOException e) {
			// If the move fails, the file is copied instead, so the source stays in place; a
			// failed copy propagates as IOException.
			LOGGER.log(Level.WARNING, "Failed to move file, so try to copy instead", e);
			FileUtils.copyFile(file, tmpDestinationFile);
		}
		return tmpDestinationFile;
	}

}
