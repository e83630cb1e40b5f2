/*
 * Lists the summary methods, each with a display label. toString returns the label. parse expects
 * the constant name, and fromLabel expects the label.
 */
package jp.elvera.plugins.analysis;

/**
 * 集計方法。
 *
 */
enum SummaryMethod {
  MEAN("Mean"),
  MEDIAN("Median"),
  COUNT("Count"),
  SUM("Sum"),
  ;

  public static SummaryMethod[] copyValues() {
    return values().clone();
  }

  public static SummaryMethod parse(final String text) {
    // Enum.valueOf needs the constant name: parse("MEAN") returns MEAN, while parse("Mean") throws
    // IllegalArgumentException.
    return Enum.valueOf(SummaryMethod.class, text);
  }

  private String label;

  SummaryMethod(final String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return this.label;
  }

  /**
   * This is the reverse of toString: fromLabel("Mean") returns MEAN, and any label that is not
   * listed returns null.
   */
  static SummaryMethod fromLabel(final String selected) {
    for (final SummaryMethod kind : copyValues()) {
      if (kind.toString().equals(selected)) {
        return kind;
      }
    }
    return null;
  }
}
