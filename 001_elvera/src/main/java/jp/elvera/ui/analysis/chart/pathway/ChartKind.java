package jp.elvera.ui.analysis.chart.pathway;

/**
 * This is the enum of chart kind.
 */
enum ChartKind {
  /**
   * Bar graph.
   */
  BAR("Bar Graph"),
  /**
   * Color bar.
   */
  COLOR("Color Bar");

  /**
   * The label.
   */
  private final String label;

  /**
   * Constructor.
   * 
   * @param label the label
   */
  private ChartKind(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    // The display label is returned instead of the constant name, so use name() when a stable key
    // is needed.
    return label;
  }
}
