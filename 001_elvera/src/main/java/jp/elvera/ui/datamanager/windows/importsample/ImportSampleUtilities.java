/*
 * Static helpers for the import code. The parsers log bad input and fall back to a default instead
 * of throwing. The last helper builds the GDC miRNA-Seq quantification file name for a data type
 * and column pair.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.elvera.model.gdc.mirnaseq.DataTypeColumnPair;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class ImportSampleUtilities {
	private static final Logger LOGGER = Logger.getLogger(ImportSampleUtilities.class.getName());

	/**
	 * Unparseable text yields NaN, which callers can detect with Float.isNaN.
	 */
	public static float parseFloat(String s) {
		float value = Float.NaN;

		try {
			value = Float.parseFloat(s);
		} catch (NumberFormatException e) {
			LOGGER.info(s + " isn't number.");
		}

		return value;
	}

	/**
	 * Falls back to -1, which can't be told apart from a parsed "-1"; null also gives -1.
	 */
	public static int parseInt(String s) {
		int value = -1;

		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			LOGGER.info(s + " isn't number.");
		}

		return value;
	}
	
	/**
	 * Only "true", in any letter case, gives true; everything else gives false.
	 */
	public static boolean parseBoolean(String s) {
		boolean value = false;
		
		try {
			value = Boolean.parseBoolean(s);
		} catch(NumberFormatException e) {
			LOGGER.info(value + " isn't boolean.");
		}
		
		return value;
	}

	/**
	 * MI_RNA with COUNT gives "mirnas.quantification.count.txt"; a null pair or an unlisted enum
	 * value throws IllegalArgumentException.
	 */
	public static String createMiRnaSeqFilename(final DataTypeColumnPair pair) {
		Validate.notNull(pair, "pair is null");

		List<String> components = new ArrayList<String>();

		switch(pair.dataType) {
			case MI_RNA:
				components.add("mirnas");
				break;

			case ISOFORM:
				components.add("isoforms");
				break;

			default:
				throw new IllegalArgumentException("Unknown data type: " + pair.dataType);
		}

		components.add(".quantification.");

		switch(pair.column) {
			case COUNT:
				components.add("count");
				break;

			case PER_MILLION_MI_RNA_MAPPED:
				components.add("per-million-mirna-mapped");
				break;

			default:
				throw new IllegalArgumentException("Unknown column: " + pair.column);
		}

		components.add(".txt");

		return StringUtils.join(components, "");
	}

}
