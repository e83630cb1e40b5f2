/*
 * Lists the measurement value kinds. parse takes the exact constant name and throws
 * IllegalArgumentException for any other text.
 */
package jp.elvera.plugins.analysis;

/**
 * 計測値の種類。
 *
 */
enum ValueType {

  SIGNAL,
  FLAG,
  MEASUREMENT_VALUE,
  ;

  public static ValueType[] copyValues() {
    return values().clone();
  }

  public static ValueType parse(final String text) {
    return Enum.valueOf(ValueType.class, text);
  }
}
