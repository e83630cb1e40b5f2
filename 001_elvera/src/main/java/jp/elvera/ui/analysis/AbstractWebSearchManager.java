/*
 * Reads and writes a list of named search URLs, stored one per line as "name,url" with commas
 * inside a field escaped as "\,", and fills "[name]" placeholders in a URL with column values.
 * saveSearchList escapes what getSearchList unescapes, so a list saved and read back keeps the
 * commas in its names and URLs. To fill a placeholder, the code maps the column name to an ID
 * through columnList. It then asks the subclass's getColumnDataMapFromDB for that column's data
 * and takes the entry for the given ID. columnList must be non-null before getColumnNameList or
 * replaceColumnField runs.
 */
package jp.elvera.ui.analysis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;

import org.apache.commons.lang.StringUtils;

/**
 * Web検索の管理クラス
 *
 */
public abstract class AbstractWebSearchManager implements IWebSearchManager {
	private static final Logger LOGGER = Logger.getLogger(AbstractWebSearchManager.class.getName());

	/** id */
	protected String ID;

	/** Web検索の検索先ファイル*/
	protected File searchFile;

	/** Web検索のデータを区切るカンマ文字列 */
	private static final String CSV_SEPARATOR = ",";
	/** 項目のList */
	protected List<ColumnModel> columnList;
	/**
	 * 項目名のリストを取得取得する。
	 */
	@Override
	public final List<String> getColumnNameList() {
		return columnList.stream().map(ColumnModel::getName).collect(Collectors.toList());
	}

	/**
	 * Web検索の検索先ファイルのFileを取得する。
	 * @return Web検索の検索先ファイルのFile
	 */
	@Override
	public final File getSearchFile() {
		return searchFile;
	}


	/**
	 * Web検索の検索先ファイルから登録された検索先リストを取得する。
	 *
	 * @return Web検索の検索先リスト
	 */
	@Override
	public final List<WebSearchProperty> getSearchList(File file) {
		List<WebSearchProperty> searchList = new ArrayList<WebSearchProperty>();

		// A missing file is not an error: the caller gets an empty, modifiable list.
		if (!file.exists()) {
			return searchList;
		}

		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));

			String line;
			while ((line = br.readLine()) != null) {
				//「\,」以外の",", 例：「汎用,url」を分割する
				String[] elements = line.split("(?<!\\\\)"+CSV_SEPARATOR, -1);
				// The split above uses limit -1, so "name," still yields two fields with an empty
				// URL. Lines with no unescaped comma are skipped, and fields after the second are
				// dropped.
				if (elements.length >= 2) {
					// Unescaping reverses saveSearchList, e.g. the field "a\,b" becomes "a,b".
					elements[0] = StringUtils.replace(elements[0], "\\"+CSV_SEPARATOR, CSV_SEPARATOR);
					elements[1] = StringUtils.replace(elements[1], "\\"+CSV_SEPARATOR, CSV_SEPARATOR);
					searchList.add(new WebSearchProperty(elements[0], elements[1]));
				}
			}

		} catch (IOException e) {
		    // A read error is logged, not thrown, and the entries read before the failure are
		    // still returned.
		    LOGGER.log(Level.SEVERE, "getSearchList failed.", e);

		} finally {
			IOUtils.close(br);
		}

		return searchList;
	}

	/**
	 * 渡されたURLの「[Manu]」表記を項目の値に置き換えた文字列を返す。
	 * @param url URL
	 * @param ID 指標ID
	 * @return　置換後のURL
	 */
	@Override
	public final String replaceColumnField(String url, String ID){
		// The reluctant .*? ends each placeholder at its first "]", so "[A]x[B]" gives two matches
		// rather than one that spans both.
		Pattern pattern = Pattern.compile("\\[.*?\\]");
		Matcher matcher = pattern.matcher(url);
		StringBuffer sb = new StringBuffer();

		String columnID,columnName,tmpStr,value;
		ColumnDataMap data;
		ColumnData columnData;

		while(matcher.find()){
			//例:[Manu]の時、Manu
			tmpStr = matcher.group(0);
			columnName = tmpStr.substring(1,tmpStr.length()-1);
			// Names are matched exactly against columnList, and an unknown name yields an empty
			// ID.
			columnID = getColumnID(columnName);
			value = "";
			try {
				// Any failure in this lookup, such as a null map, a missing column or a missing
				// entry for ID, is caught and leaves value empty.
				data = this.getColumnDataMapFromDB(columnID);
				columnData = data.get(columnID);
				value = columnData.get(ID).toString();
			} catch (Exception e) {
				//取得できなかった場合は空文字で置き換える。
			}
			try {
				// Encoding turns "A B&C" into "A+B%26C". It also turns '$' and '\' into percent
				// escapes, which appendReplacement would otherwise read as group references or
				// escapes.
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				//エンコードができなた場合はそのまま。
			}
			matcher.appendReplacement(sb, value);
		}
		matcher.appendTail(sb);
		// Only the outer whitespace of the finished URL is trimmed, since the encoded values
		// already hold no spaces.
		return sb.toString().trim();
	}

	/**
	 * 検索リストを編集後、ファイルに保存する。
	 *
	 * @param file 保存するファイル
	 * @param list 検索リスト
	 *
	 * @exception IOException ファイルの保存に失敗した場合
	 */
	@Override
	public final void saveSearchList(File file, List<WebSearchProperty> list) throws IOException {
		BufferedWriter bw = null;
		try {
			// FileWriter truncates the file first, so a successful call leaves exactly the given
			// list in it.
			bw = new BufferedWriter(new FileWriter(file));

			for (WebSearchProperty property : list) {
				String name = property.getName();
				String url = property.getURL();

				name = StringUtils.replace(name, CSV_SEPARATOR, "\\"+CSV_SEPARATOR);
				url = StringUtils.replace(url, CSV_SEPARATOR, "\\"+CSV_SEPARATOR);
				String line = name + CSV_SEPARATOR + url;
				bw.write(line);
				bw.newLine();
			}

		} catch (IOException e) {

		    LOGGER.log(Level.SEVERE, "saveSearchList failed.", e);
			// Unlike getSearchList, a write failure is logged and rethrown, so the caller learns
			// that the file may be only partly written.
			throw e;

		} finally {
			IOUtils.close(bw);
		}
	}

	/**
	 * 項目名からIDを取得する。
	 * @param columnName 項目名
	 * @return 項目ID, 見つからない場合は空文字を返す。
	 */
	private String getColumnID(String columnName) {
		String columnID = "";
		if (columnName != null) {	// 項目名の引数不正を排除
			// The loop does not stop at a match, so if two columns share a name, the last one's ID
			// is used.
			for(ColumnModel column:this.columnList) {
				if(columnName.equals(column.getName())) {
					columnID = column.getID();
				}
			}
		}
		return columnID;
	}

	/**
	 * DBから列データ読み込む。
	 *
	 * @param columnID 列ID
	 * @return 取得した列データ
	 */
	public abstract ColumnDataMap getColumnDataMapFromDB(String columnID);
}
