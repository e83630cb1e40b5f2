package jp.elvera.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;

/**
 * SuBIOのバージョン情報を表すクラスです。<br><br>
 * 
 * {@code majorVersion}{@code minorVersion}{@code buildNumber}{@code stability}からなります。<br>
 * <ul>
 *  <li>{@code majorVersion}：メジャーバージョン番号</li>
 *  <li>{@code minorVersion}：マイナーバージョン番号</li>
 *  <li>{@code buildNumber}：ビルド番号</li>
 *  <li>{@code stability}：安定状態を表し、アルファ→ベータ→メジャーの順で安定していきます</li>
 * </ul>
 */
public class SubioVersion {

	private final int majorVersion;
	private final int minorVersion;
	private final int buildNumber;
	private final Stability stability;

	/**
	 * {@code SubioVersion}インスタンスを作成します。
	 * @param majorVersion  メジャーバージョン番号
	 * @param minorVersion  マイナーバージョン番号
	 * @param buildNumber  ビルド番号
	 * @param stability  安定状態
	 * @throws IllegalArgumentException  {@code majorVersion}{@code minorVersion}{@code buildNumber}にいずれかに負の数を指定した場合
	 */
	public SubioVersion(int majorVersion, int minorVersion, int buildNumber, Stability stability) {
		// Negative numbers throw IllegalArgumentException. Stability is not checked.
		Validate.isTrue(0 <= majorVersion, "majorVersion must be >= 0.", majorVersion);
		Validate.isTrue(0 <= minorVersion, "minorVersion must be >= 0.", minorVersion);
		Validate.isTrue(0 <= buildNumber, "buildNumber must be >= 0.", buildNumber);

		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.buildNumber = buildNumber;
		this.stability = stability;
	}

	/**
	 * メジャーバージョン番号を取得します。
	 * @return メジャーバージョン番号
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * マイナーバージョン番号を取得します。
	 * @return マイナーバージョン番号
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * ビルド番号を取得します。
	 * @return ビルド番号
	 */
	public int getBuildNumber() {
		return buildNumber;
	}

	/**
	 * 安定状態を取得します。
	 * @return 安定状態
	 */
	public Stability getStability() {
		return stability;
	}

	/**
	 * 他の{@code SubioVersion}インスタンスと、{@code majorVersion}{@code minorVersion}{@code buildNumber}の順に比較します。<br><br>
	 * @param version   比較する他のバージョン情報
	 * @return<br>
	 *          <ul>
	 *           <li>比較対象より新しい場合、または比較対象が{@code null}の場合は{@code +1}</li>
	 *           <li>比較対象より古い場合は{@code -1}</li>
	 *           <li>{@code majorVersion}{@code minorVersion}{@code buildNumber}の全てが同一の場合は{@code 0}</li>
	 *          </ul>
	 * @see #fromString(String)
	 */
	public int compareTo(SubioVersion version) {
		// Stability plays no part, so "1.2.3 alpha" and "1.2.3" compare as 0.
		if (version == null) return +1;

		int result = compare(majorVersion, version.getMajorVersion());
		if (result != 0) return result;

		result = compare(minorVersion, version.getMinorVersion());
		if (result != 0) return result;

		result = compare(buildNumber, version.getBuildNumber());
		if (result != 0) return result;

		return result;
	}

	/**
	 * 文字列から{@code SubioVersion}インスタンスを作成します。
	 * @param version  バージョン情報の文字列
	 * @return バージョン情報
	 * @see #toString()
	 */
	public static SubioVersion fromString(String version) {
		// Matching is case-insensitive, so "2.10.3 Beta" gives 2, 10, 3 and BETA. A number too
		// large for int makes parseInt throw NumberFormatException. Without a suffix, group 4 is
		// "" and gives STABLE.
		Pattern pattern = Pattern.compile("\\A(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)( alpha| beta|)?\\z", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(version);
		if (matcher.find()) {
			// 安定状態の部分は先頭に空白を含むため取り除く
			String stabilityName = matcher.group(4);
			return new SubioVersion(
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)),
				Stability.fromString(stabilityName == null ? "" : stabilityName.trim())
			);
		}
		// Returned when the text does not match; a null argument throws NullPointerException from
		// matcher.
		return null;
	}

	/**
	 * Returns only -1, 0 or +1.
	 */
	private int compare(int first, int second) {
		if (first > second) {
			return +1;
		} else if (first == second) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(majorVersion);
		sb.append(".");
		sb.append(minorVersion);
		sb.append(".");
		sb.append(buildNumber);
		// STABLE has an empty name and adds no suffix, so the output parses back through
		// fromString.
		if (stability != Stability.STABLE) {
			sb.append(" ");
			sb.append(stability);
		}
		return sb.toString();
	}

	/**
	 * バージョン情報の安定状態を表します。<br><br>
	 * アルファ&nbsp;→&nbsp;ベータ&nbsp;→&nbsp;メジャーの順で安定していきます
	 */
	public static enum Stability {

		/** アルファ */
		ALPHA("alpha"),
		/** ベータ */
		BETA("beta"),
		/** メジャー */
		STABLE("");

		private String name;

		private Stability(String name) {
			this.name = name;
		}

		/**
		 * 安定状態を表す文字列を取得します。
		 * @return アルファ=alpha | ベータ=beta | メジャー=空文字列
		 */
		@Override
		public String toString() {
			return name;
		}

		/**
		 * 安定状態を表す文字列から{@code Stability}インスタンスを作成します。
		 * @param name  {@code toString()}の戻り値
		 * @return 安定状態を表す{@code Stability}インスタンス
		 */
		public static Stability fromString(String name) {
			for (Stability stability : Stability.values()) {
				// Case-insensitive, so "Alpha" gives ALPHA and "" gives STABLE.
				if (stability.name.equalsIgnoreCase(name)) return stability;
			}

			// ここには来ないはず
			throw new IllegalArgumentException("Unknown name for stability: " + name);
		}
	}
}
