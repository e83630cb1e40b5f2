/*
 * GDC collector for methylation array files. It downloads five IDs per request and returns each
 * verified file unchanged.
 */
package jp.elvera.ui.datamanager.windows.importsample.gdc;

import java.io.File;
import java.util.List;

import jp.elvera.model.gdc.response.Files;

public class MethylationArrayGdcFileCollector extends GdcFileCollector {
	/**
	 * This is smaller than the base class's page size of 25.
	 */
	private static final int SAMPLES_TO_DOWNLOAD_AT_ONCE = 5;

	public MethylationArrayGdcFileCollector(List<Files.Hit> hits) {
		super(hits);
	}

	@Override
	protected int getSamplesToDownloadAtOnce() {
		return SAMPLES_TO_DOWNLOAD_AT_ONCE;
	}

	@Override
	protected File postProcess(File file, Files.Hit hit) {
		// just return this file
		return file;
	}
}
