/*
 * Immutable result of comparing one sample group against one reference group, built once per
 * compared pair by ComparisonWorker.computeComparisons and read only through getters.
 */
package jp.elvera.basicplugins.allpairs;

import java.io.File;

import jp.elvera.framework.model.ISampleGroup;

/**
 * 比較結果を保持するオブジェクトです。<br>
 * 
 */
final class ComparisonResult {

	final private ISampleGroup group;

	final private ISampleGroup referenceGroup;

	/**
	 * Cached file of the filtered measurement list; null when caching is disabled.
	 */
	final private File fpgFile;

	final private String fpgName;

	final private int fpgCount;

	/**
	 * Pearson r of mean signals; NaN when only one reference group was given or fewer than two
	 * measurements had usable means in both groups.
	 */
	final private float correlation;

	final private File degFile;

	final private String degName;

	/**
	 * Number of measurements left after all fold change and significance filters.
	 */
	final private int degCount;

	/**
	 * Worker whose run produced this result.
	 */
	final ComparisonWorker owner;

	public ComparisonResult(ComparisonWorker owner, ISampleGroup group,
			ISampleGroup referenceGroup, File fpgFile, String fpgName, int fpgCount,
			float correlation, File degFile, String degName, int degCount) {

		this.owner = owner;
		this.group = group;
		this.referenceGroup = referenceGroup;
		this.fpgFile = fpgFile;
		this.fpgName = fpgName;
		this.fpgCount = fpgCount;
		this.correlation = correlation;
		this.degFile = degFile;
		this.degName = degName;
		this.degCount = degCount;
	}

	public ISampleGroup getGroup() {
		return group;
	}

	public ISampleGroup getReferenceGroup() {
		return referenceGroup;
	}

	public File getFpgFile() {
		return fpgFile;
	}

	public String getFpgName() {
		return fpgName;
	}

	public int getFpgCount() {
		return fpgCount;
	}

	public float getCorrelation() {
		return correlation;
	}

	public File getDegFile() {
		return degFile;
	}

	public String getDegName() {
		return degName;
	}

	public int getDegCount() {
		return degCount;
	}
}
