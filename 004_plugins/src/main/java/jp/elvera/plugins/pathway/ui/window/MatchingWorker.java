/*
 * Background matching task bound to one MatchingPanel. Subclasses produce a collection of
 * MatchedRow results; done then turns them, on the event thread, into table rows, status text and
 * the panel's matched element set. The constructor blocks mouse input with an interceptor, and
 * done's finally block removes it after showing either results or an error. containsValue is a
 * token-matching helper for subclasses.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Point;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.DefaultPathwayElement;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.UnEditableTableModel;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

abstract class MatchingWorker extends SwingWorker {
  private final MatchingPanel panel;

  public MatchingWorker(MatchingPanel owner) {
    super();
    panel = owner;
    // The interceptor shown here is hidden only in done's finally block.
    FrameworkComponentUtilities.showMouseInterceptor(owner);
  }

  /** @return the whole value if no separator is specified. */
  private String[] splitValues(final String id, final Pattern separator) {
    // With a null separator, the whole string is one entry; for example "A;B" stays ["A;B"].
    if (separator == null) {
      return new String[] { id };
    } else {
      return separator.split(id);
    }
  }

  /** @return true if the {@code searchedValues} contains {@code id}. */
  protected boolean containsValue(final String id, final String searchedValues,
      final Pattern separator, final boolean strictMode) {
    final String value = id.trim();
    if (searchedValues.indexOf("0061036")>=0) {
      System.out.println(searchedValues);
    }
    // Example: id " abc ", searchedValues "x, ABC" with separator ",". The entries are "x" and "
    // ABC", trimmed to "ABC". Non-strict mode matches through equalsIgnoreCase; strict mode does
    // not.
    final String[] entries = splitValues(searchedValues, separator);
    for (int jdx = 0; jdx < entries.length; ++jdx) {
      final String key = entries[jdx].trim();
      if (strictMode && StringUtils.equals(value, key)) {
        return true;
      }
      if (!strictMode && StringUtils.equalsIgnoreCase(value, key)) {
        return true;
      }
    }
    return false;
  }

  /** Refresh matched element list after completing search process. */
  @Override
  protected final void done() {
    try {
      // get throws ExecutionException when the background work failed; that case is handled by
      // reportError below.
      final Collection result = (Collection) get();

      final Set matchedElms = new LinkedHashSet();
      // One table row is made per result, error rows included. Only rows whose error reason is
      // null become pathway elements.
      final String[][] tableData = new String[result.size()][];
      int count = 0;
      for (final Iterator iter = result.iterator(); iter.hasNext();) {
        final MatchedRow item = (MatchedRow) iter.next();
        tableData[count++] = item.toRow();
        if (item.getErrorReason() == null) {
          final CoordinateData coordinate= item.getCoordinate();
          // NumberUtils.toInt returns 0 for null or non-integer text, so a coordinate such as
          // "12.5" becomes 0.
          matchedElms.add(new DefaultPathwayElement(item.getKey(), new Point(NumberUtils
              .toInt(coordinate.getX()), NumberUtils.toInt(coordinate.getY()))));
        }
      }

      // "Error Reason" must stay at index 4, because GrayRowRenderer reads that column to gray a
      // row.
      panel.table.setModel(new UnEditableTableModel(tableData,
          new String[] { "Key", "X", "Y", "Matched Measurement", "Error Reason" }));

      // Counts entries of the LinkedHashSet, so elements the set treats as equal count once.
      final int matchedCount = matchedElms.size();
      if (matchedCount == 0) {
        panel.statusLabel.setText("0 row can be imported.");
      } else {
        panel.statusLabel.setText(matchedCount + " rows can be imported. "
            + "To start importing, click \""
            + panel.wizard.getFinishAction().getValue("Name") + "\".");
      }

      // The contents are replaced in place, so the final set returned by getMatchedElements stays
      // the same instance.
      panel.matchedElements.clear();
      panel.matchedElements.addAll(matchedElms);
    } catch (InterruptedException e2) {
      reportError(e2);
    } catch (ExecutionException e2) {
      reportError(e2);
    } finally {
      // Runs on success and failure alike, so the wizard's actions are rechecked against the new
      // hasRows state.
      panel.wizard.validateActions();
      FrameworkComponentUtilities.hideMouseInterceptor();
    }
  }

  /**
   * Logs a warning, then leaves the panel in an empty state: no matched elements, the message in
   * the status line and an empty table.
   */
  private void reportError(final Exception e) {
    final String msg = "Matching could not be completed.";
    NewPathwayWizard.logger.log(Level.WARNING, msg, e);
    panel.matchedElements.clear();
    panel.statusLabel.setText(msg);
    panel.table.setModel(new UnEditableTableModel());
  }

}
