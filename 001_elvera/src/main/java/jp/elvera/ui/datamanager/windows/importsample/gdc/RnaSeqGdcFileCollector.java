/*
 * Collects GDC files for RNA-seq import and returns each downloaded file unchanged, with no
 * renaming or moving.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

import java.io.File;
import java.util.List;

import jp.elvera.model.gdc.response.Files;

public class RnaSeqGdcFileCollector extends GdcFileCollector {

	public RnaSeqGdcFileCollector(List<Files.Hit> hits) {
		super(hits);
	}

	@Override
	protected File postProcess(File file, Files.Hit hit) {
		return file;
	}

}
