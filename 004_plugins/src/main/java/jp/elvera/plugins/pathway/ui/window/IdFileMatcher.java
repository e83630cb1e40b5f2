/*
 * Pairs each row of an ID/X/Y file with a measurement of the series in the background, and flags
 * rows that cannot be placed. A map from measurement ID to gene name is built once. Each row then
 * tries an exact ID match, then a gene-name match, and yields a MatchedRow holding the matched ID
 * and an error message or null.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Matches the keys of the ID/X/Y file to the measurements of the series: a key matches the
 * measurement of that ID, or else the first measurement whose gene name holds it (names split at
 * commas, semicolons, slashes and bars, case ignored).
 */
final class IdFileMatcher extends MatchingWorker {

	private static final Pattern NAME_SEPARATOR = Pattern.compile("[,;/|]");

	private final CoordinateData[] mappings;

	private final ISeries series;

	private final Set<String> existingIDs;

	IdFileMatcher(final NewPathwayWizard wizard, final MatchingStep step) {
		super(step);
		this.mappings = wizard.idPage.isComplete() ? wizard.idPage.getMappings() : new CoordinateData[0];
		this.series = wizard.getSeries();
		this.existingIDs = wizard.getExistingElementIDs();
	}

	@Override
	protected Object doInBackground() {
		Map<String, String> measurementNames = new LinkedHashMap<String, String>();
		IMeasurementList all = series.getMeasurementList(SeriesItemTreeNode.ALL_MEASUREMENTS_NAME);
		Map geneNames = series.getPlatform().getGeneNameMap();
		for (Iterator it = all.iterator(); it.hasNext();) {
			String id = ((IMeasurement) it.next()).getID();
			Object name = geneNames == null ? null : geneNames.get(id);
			// A missing gene name becomes an empty string, and the LinkedHashMap keeps the list's
			// order, so the name search picks the first listed measurement.
			measurementNames.put(id, name == null ? "" : name.toString());
		}
		List<MatchedRow> rows = new ArrayList<MatchedRow>();
		// Starts from the pathway's existing IDs, so a measurement that is already placed, or was
		// matched by an earlier row, is reported as a duplicate.
		Set<String> used = new HashSet<String>(existingIDs);
		for (CoordinateData data : mappings) {
			if (isCancelled()) {
				break;
			}
			String key = StringUtils.trimToEmpty(data.getKey());
			String matched = measurementNames.containsKey(key) ? key : null;
			if (matched == null && !key.isEmpty()) {
				for (Map.Entry<String, String> entry : measurementNames.entrySet()) {
					if (containsValue(key, entry.getValue(), NAME_SEPARATOR, false)) {
						matched = entry.getKey();
						break;
					}
				}
			}
			String error = null;
			// Coordinates are checked first, so a row with bad coordinates never marks its
			// measurement as used. isDigits rejects signs and empty text, so negative or blank
			// coordinates fail too.
			if (!NumberUtils.isDigits(StringUtils.trimToEmpty(data.getX()))
					|| !NumberUtils.isDigits(StringUtils.trimToEmpty(data.getY()))) {
				error = "The coordinates are not numbers.";
			} else if (matched == null) {
				error = "No measurement matches.";
			} else if (!used.add(matched)) {
				error = "The measurement is already placed.";
			}
			rows.add(new MatchedRow(data, matched, error));
		}
		return rows;
	}
}
