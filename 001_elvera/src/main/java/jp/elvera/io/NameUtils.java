/*
 * Turns a file name into one Windows accepts. It trims the name, removes NUL characters and
 * trailing dots, and replaces each forbidden character with "-". It then replaces a reserved
 * device name with "-" when that name is the whole name or is followed by a dot.
 */
package jp.elvera.io;

import org.apache.commons.lang.Validate;

public class NameUtils {
	private static final String REPLACE_STRING = "-";

	/**
	 * Windows で使用できないファイル名でないかをチェックするクラスです。
	 * 
	 */
	
		private NameUtils() {
		}

		public static String toWindowsAllowedName(final String fileName) {
			Validate.notEmpty(fileName, "fileName is null or empty.");
			String str = fileName.trim();

			// 0 でブレイクされる可能性あります。
			str = str.replaceAll(String.valueOf('\0'), "");

			// 使用してはいけない文字が含まれています。それぞれ "-" に置換します。
			// < デリミタ
			// > デリミタ
			// | パイプ記号
			// ? ワイルドカード
			// * ワイルドカード
			// / パス区切り
			// \ パス区切り
			// "

			// “.” で終わる名前は無効となるので、限りリネームします。
			while (str.endsWith(".")) {
				str = str.substring(0, str.length() - 1);
			}

			// Fails when nothing is left after trimming and removing dots, e.g. "..." or " . ".
			Validate.notEmpty(str, "Invalid filename: [" + fileName + "]");

			// The character class covers < > : " / \ | ? *, so a:b?c becomes a-b-c.
			str = str.replaceAll("[<>:\"/\\\\|\\?\\*]", REPLACE_STRING);

			/**
			 * 各種予約済みデバイス名と一致する場合はそのまま使用出来ません。
			 * 一応全て列挙しておきます。
			 */
			for (ReservedDeviceName device : ReservedDeviceName.values()) {
				// "con.txt" starts with "CON." ignoring case, so its first "con" becomes "-",
				// giving "-.txt". "console" matches neither test and is kept.
				final String deviceName = device.name();

				// 一致するか、拡張子の前に "." がある場合。
				if (deviceName.equalsIgnoreCase(str) || str.toUpperCase().startsWith(deviceName + ".")) {
					/*
					 * 大文字小文字のマッチングを無視して置換します。
					 */
					str = str.replaceFirst(createIgnoreCasePattern(deviceName), REPLACE_STRING);
				}
			}

			return str;
		}

		/**
		 * Builds a pattern such as [cC][oO][nN] for CON. Device names hold only letters and
		 * digits, so no character needs escaping.
		 */
		private static String createIgnoreCasePattern(final String str) {
			final StringBuilder sb = new StringBuilder();

			final int l = str.length();
			char ch;

			for (int i = 0; i < l; i++) {
				ch = str.charAt(i);

				sb.append("[");
				sb.append(Character.toLowerCase(ch));
				sb.append(Character.toUpperCase(ch));
				sb.append("]");
			}

			return sb.toString();
		}

		private enum ReservedDeviceName {
			CON, PRN, AUX, NUL, COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9, LPT1, LPT2, LPT3, LPT4, LPT5, LPT6, LPT7, LPT8, LPT9
		}

	}
