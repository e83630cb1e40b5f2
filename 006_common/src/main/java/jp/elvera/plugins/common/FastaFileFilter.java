/*
 * Accepts non-directory entries whose names end, ignoring case, in .fa, .mfa, .fas or .fasta,
 * optionally followed by .gz.
 */
package jp.elvera.plugins.common;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.lang.StringUtils;

/**
 * Filter for FASTA file.
 * 
 */
class FastaFileFilter implements FilenameFilter {

    private static final String FA_EXTENSION = ".fa";
    private static final String MFA_EXTENSION = ".mfa";
    private static final String FAS_EXTENSION = ".fas";
    private static final String FASTA_EXTENSION = ".fasta";

    @Override
	public boolean accept(File dir, String name) {
		// Directories are rejected even when named like a FASTA file.
		if (new File(dir, name).isDirectory()) {
			return false;
		}
        // Strips one trailing .gz, so "chr1.FA.gz" becomes "chr1.FA" and matches, while "chr1.gz"
        // is rejected.
        String tempName = StringUtils.removeEndIgnoreCase(name, ".gz");
        if (StringUtils.endsWithIgnoreCase(tempName, FA_EXTENSION) ||
                StringUtils.endsWithIgnoreCase(tempName, MFA_EXTENSION) ||
                StringUtils.endsWithIgnoreCase(tempName, FAS_EXTENSION) ||
                StringUtils.endsWithIgnoreCase(tempName, FASTA_EXTENSION)) {
            return true;
        }

        return false;
    }
}
