/*
 * Converts an axis minimum between a Range and the text shown for it; subclasses supply the
 * SignalAxisModel that both directions read and update, and the keyword "min" stands for the
 * model's min-used flag being on.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * 軸の最小値を変更します。
 */
abstract class MinAxisBinding {

  /**
   * このバインディングを持つ{@link AxisRangePanel}です。
   */
  final AxisRangePanel host;

  /**
   * 軸モデルを返します。
   * 
   * @return 軸モデル
   */
  abstract SignalAxisModel getAxisModel();

  /**
   * 指定された値を表す指定された文字列を返します。
   * 
   * <ul>
   * <li>指定された値が有効な最小値であるとき、その最小値を表す文字列「min」を返します。</li>
   * <li>それ以外の値であるときは、指定した値を書式化した文字列を返します。</li>
   * </ul>
   * 
   * @param scope {@link Range}オブジェクト
   * @return 最小値を表す文字列
   */
  public String formatMinimum(Range scope) {
    SignalAxisModel model = getAxisModel();
    float min = scope.getMinimumFloat();
    // The comparison is exact float equality: with the flag on and a model min of 0.5, a scope
    // minimum of 0.5 gives "min", but 0.4 gives its formatted number.
    if (model.isMinUsed() && model.getMin() == min) {
      return "min";
    }
    return ScatterPlotOfRegionsGraphPanel.labelFormat.format(min);
  }

  /**
   * テキストとして与えられた最小値を表す文字列を、
   * {@link Range}オブジェクトとして提供します。
   * 
   * @param value
   * @return 範囲を表すオブジェクト
   */
  public Range parseMinimum(String value) {
    SignalAxisModel model = getAxisModel();
    // Case-sensitive: "Min" is not the keyword and falls through to number parsing.
    if (value.equals("min")) {
      model.setMinUsed(true);
      return model.getScope();

    }
    // The flag is cleared before parsing, so it stays cleared even if parsing fails; "-1,000"
    // becomes -1000 and the scope maximum is kept.
    model.setMinUsed(false);
    try {
      float min = Float.parseFloat(value.replaceAll(",", ""));
      return new FloatRange(min, model.getScopeMax());
    } catch (Exception e) {
      return model.getScope();
    }
  }

  /**
   * コンストラクタです。
   * 
   * @param host
   */
  MinAxisBinding(AxisRangePanel host) {
    this.host = host;
  }
}
