/*
 * Records the outcome of the assembly step by adding a transcript count to PostAlignmentStatus.
 * toString turns the current state into display text, showing the count once the step is DONE.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq.status;

import jp.elvera.framework.rnaseq.status.PostAlignmentStatus;

public class AssembleStatus extends PostAlignmentStatus {

    private long transcriptCount;

    public AssembleStatus() {
        super();
    }

    public long getTranscriptCount() {
        return transcriptCount;
    }

    public void setTranscriptCount(long transcriptCount) {
        this.transcriptCount = transcriptCount;
    }

    @Override
    public String toString() {
        switch (getState()) {
        case RUNNING -> {
            return getRunningText();
        }
        case CANCELLED -> {
            return getCancelledText();
        }
        case DONE -> {
            // Formats with grouping separators of the default locale. For example, 12345 becomes
            // "12,345" in an English locale.
            return String.format("%,d", getTranscriptCount());
        }
        case ERROR -> {
            return getErrorText();
        }
        case INVALID_INPUT -> {
            return "Invalid input";
        }
        case EXCLUDED -> {
            return "Excluded";
        }
        // Any state not listed above renders as an empty string.
        default -> {
            return "";
        }
        }
    }

}
