/*
 * Computes the reverse complement of a DNA string with BioJava, logging and rethrowing as an
 * unchecked exception when the text cannot be parsed as DNA.
 */
package jp.elvera.plugins.b;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.biojava.bio.seq.DNATools;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.bio.symbol.IllegalSymbolException;
import org.biojava.bio.symbol.SymbolList;

/**
 * Local InternalUtil Class
 * <br>(CLSS) jp.elvera.plugins.b.GenomicAnalysisUtils
 */
public class GenomicAnalysisUtils {
	private final static java.util.logging.Logger LOGGER = Logger.getLogger(GenomicAnalysisUtils.class.getName());
	/**
	 * DNAシーケンスの相補鎖を取得するメソッド
	 * @param seqString 元シーケンス
	 * @return 相補鎖のシーケンス
	 */
	public static String getReverseSequence(String seqString){
		try {
			// Lowercased before parsing; a null seqString throws NullPointerException here,
			// outside both catch blocks.
			SymbolList symList = DNATools.createDNA(seqString.toLowerCase());
			// Reverses symbol order and complements each base, e.g. "atgc" becomes "gcat".
			SymbolList symListRev = DNATools.reverseComplement( symList );
			return symListRev.seqString();
		} catch (IllegalSymbolException e) {
			LOGGER.log(Level.SEVERE, "GetReverseSequence failed.(" +
					"seqString=" + seqString +
					")",e);
			// Wrapping the checked exception spares callers a throws clause, and the log entry
			// keeps the failing input.
			throw new RuntimeException(e);
		} catch (IllegalAlphabetException e) {
			LOGGER.log(Level.SEVERE, "GetReverseSequence failed.(" +
					"seqString=" + seqString +
					")",e);
			throw new RuntimeException(e);
		}
	}
}
