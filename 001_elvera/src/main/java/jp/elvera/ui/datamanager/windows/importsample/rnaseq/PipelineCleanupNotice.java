/*
 * Builds the warning shown when final cleanup was deferred, or returns null when no notice is
 * needed. A paragraph on unverifiable trial history is added only for a non-empty history_warnings
 * list, and the text points to the run's parent folder and its run.log.gz.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Builds the user notice shown when final cleanup was deferred.
 */
final class PipelineCleanupNotice {

  static String message(Map<String, Object> result,
    Path run) {
    String status = String
      .valueOf(result.get("final_cleanup_execution"));
    // String.valueOf turns a missing key into "null", so an absent status also returns null.
    if (status.equals("deferred") == false
      && status.equals("completed_with_deferrals") == false) {
      return null;
    }
    String history = "";
    Object warnings = result.get("history_warnings");
    // Any other type or an empty list leaves history empty, and the paragraph is omitted.
    if (warnings instanceof List<?> items && !items.isEmpty()) {
      history = "Previous trial history could not be verified ("
        + items.size() + " record(s)).\n"
        + "See the log for details.\n\n";
    }
    return "Some files could not be safely cleaned up.\n"
      + "Analysis results are available. "
      + "You can continue importing samples.\n\n" + history
      + "Files may remain in this trial or previous trial folders:\n"
      + run.getParent() + "\n\n"
      + "See the log for retained paths and reasons:\n"
      + run.resolve("run.log.gz") + "\n\n"
      + "Before deleting any files manually, confirm that they are no longer in use\n"
      + "and are not needed to resume an analysis.";
  }
}
