/*
 * Selects the measurements whose table row has a value fully matching a regular expression. It
 * scans the rows from the Measurement ID column onward, collects each matching row's ID into a
 * set, and hands the whole set to the panel's selection model.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;

/**
 * 정규식 패턴을 기반으로 하여 측정 항목을 선택합니다.
 */
final class PatternSelector implements SearchListener {

	final MeasurementPanel pathwayPanel;

	PatternSelector(MeasurementPanel pathwayPanel) {
		this.pathwayPanel = pathwayPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean search(String pattern, boolean caseSensitive) {
		// Without a selection model nothing is searched and false is returned.
		if (pathwayPanel.selectionModel == null)
			return false;

		Pattern findPattern;
		if (caseSensitive) {
			// An invalid expression makes Pattern.compile throw PatternSyntaxException, which
			// propagates to the caller.
			findPattern = Pattern.compile(pattern);
		} else {
			findPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		}

		Set selectedIDs = new HashSet();

		// 테이블의 각 행에서 패턴과 일치하는 값을 찾습니다.
		int rows = pathwayPanel.table.getRowCount();

		for (int i = 0; i < rows; i++) {
			Matcher matcher = null;

			int columns = pathwayPanel.table.getColumnCount();
			// Column 0 holds the check flag and is skipped; a null cell is matched as an empty
			// string.
			for (int j = 1; j < columns; j++) { // Measurement ID 컬럼부터 검색
				matcher = findPattern.matcher(ObjectUtils.toString(pathwayPanel.table.getValueAt(i, j)));
				// matches() needs the whole value to match, so "AB" does not select a row whose ID
				// is "ABC".
				if (matcher.matches()) {
					// The first match in a row records its ID and ends that row's scan; the set
					// drops duplicate IDs.
					selectedIDs.add((String) pathwayPanel.table.getValueAt(i, 1));
					break;
				}
			}
		}
		// 매칭 결과에 따라 측정 항목을 선택합니다.
		pathwayPanel.selectionModel.select(selectedIDs);
		// True when at least one row matched; an empty set is still passed to select.
		return !selectedIDs.isEmpty();
	}

}
