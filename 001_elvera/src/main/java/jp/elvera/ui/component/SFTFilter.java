/*
 * Accepts only files whose name ends in ".sft".
 */
package jp.elvera.ui.component;

import java.io.File;
import java.io.FileFilter;

/**
 * SFTファイルのみを許可するファイルフィルタ。
 */
public class SFTFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		// The name is lower-cased first, so "DATA.SFT" also matches.
		if(pathname.getName().toLowerCase().endsWith(".sft")) {
			return true;
		}else {
			return false;
		}
	}

}
