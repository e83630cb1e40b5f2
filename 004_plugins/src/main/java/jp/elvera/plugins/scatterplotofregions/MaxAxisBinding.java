/*
 * Converts an axis maximum between a Range and the text shown for it; subclasses supply the
 * SignalAxisModel that both directions read and update, and the keyword "max" stands for the
 * model's max-used flag being on.
 */
package jp.elvera.plugins.scatterplotofregions;

import jp.elvera.framework.model.SignalAxisModel;

import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * 軸の最大値を変更します。
 */
abstract class MaxAxisBinding {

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
   * <li>指定された値が有効な最大値であるとき、その最大値を表す文字列「max」を返します。</li>
   * <li>それ以外の値であるときは、指定した値を書式化した文字列を返します。</li>
   * </ul>
   * 
   * @param scope
   * @return 最大値を表す文字列
   */
  public String formatMaximum(Range scope) {
    SignalAxisModel model = getAxisModel();
    float max = scope.getMaximumFloat();
    // The comparison is exact float equality: with the flag on and a model max of 12.5, a scope
    // maximum of 12.5 gives "max", but 12.4 gives its formatted number.
    if (model.isMaxUsed() && model.getMax() == max) {
      return "max";
    }
    return ScatterPlotOfRegionsGraphPanel.labelFormat.format(max);
  }

  /**
   * テキストとして与えられた最大値を表す文字列を、
   * {@link Range}オブジェクトとして提供します。
   * 
   * @param value
   * @return 範囲を表すオブジェクト
   */
  public Range parseMaximum(String value) {
    SignalAxisModel model = getAxisModel();
    // Case-sensitive: "Max" is not the keyword and falls through to number parsing.
    if (value.equals("max")) {
      model.setMaxUsed(true);
      return model.getScope();

    }
    // The flag is cleared before parsing, so it stays cleared even if parsing fails; "1,200"
    // becomes 1200 and the scope minimum is kept.
    model.setMaxUsed(false);
    try {
      float max = Float.parseFloat(value.replaceAll(",", ""));
      return new FloatRange(model.getScopeMin(), max);
    } catch (Exception e) {
      return model.getScope();
    }
  }

  /**
   * コンストラクタです。
   * 
   * @param host
   */
  MaxAxisBinding(AxisRangePanel host) {
    this.host = host;
  }
}
