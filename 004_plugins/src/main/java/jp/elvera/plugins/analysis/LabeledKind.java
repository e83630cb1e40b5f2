/*
 * Pairs a display label with a ValueType. toString returns the label, so any component that
 * renders items through toString shows the name.
 */
package jp.elvera.plugins.analysis;

/**
 * ラベルとそれに対応する値を保持する。
 *
 */
class LabeledKind {
  /**
   * ラベル
   */
  private final String name;
  /**
   * 値の種類
   */
  private final ValueType kind;

  public LabeledKind(final String name, final ValueType kind) {
    this.name = name;
    this.kind = kind;
  }

  public String getName() {
    return name;
  }

  public ValueType getKind() {
    return kind;
  }

  @Override
  public String toString() {
    return name;
  }
}
