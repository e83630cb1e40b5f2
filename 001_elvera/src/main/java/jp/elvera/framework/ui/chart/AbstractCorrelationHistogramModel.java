/*
 * Builds a 200-bin frequency histogram from an array of correlation coefficients and counts how
 * many values fall outside a lower and an upper threshold. setValues stores the array, rebuilds
 * the bins and the tallest-bin count, then recounts the selected cells. Each threshold setter also
 * recounts, so the selected count stays in step with both the values and the thresholds. Every
 * setter updates state before calling firePropertyChange. The String setters go through
 * parseFloat, where empty or unparseable text becomes null, which switches that bound off.
 */
package jp.elvera.framework.ui.chart;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.model.ICorrelationHistogramModel;

import org.apache.commons.lang.StringUtils;

/**
 * 相関ヒストグラムのモデラー。
 */
@SuppressWarnings("serial")
public abstract class AbstractCorrelationHistogramModel extends PropertyChangeObservable implements
                ICorrelationHistogramModel {

        /** ロガー */
        static final Logger LOGGER = Logger.getLogger(AbstractCorrelationHistogramModel.class.getName());

        /**
         * 下限閾値のデフォルト値。
         */
        public static final Float DEFAULT_LOWER_THRESHOLD = -0.9f;

        /**
         * 上限閾値のデフォルト値。
         */
        public static final Float DEFAULT_UPPER_THRESHOLD = null;

        /**
         * グラフ・データ。
         */
        int[] barData;

        /**
         * 下限閾値。
         */
        Float lowerThreshold;

        /**
         * 上限閾値。
         */
        Float upperThreshold;

        /**
         * 頻度分布の最大値。
         */
        private int maxCount;
        /**
         * 値。
         */
        private Float[] values;

        /**
         * 選択されたセルの数。
         */
        private int selectedCount;

        /**
         * ロック。
         */
        @SuppressWarnings("unused")
        private final transient Object lock = new Serializable() {

                /**
                 * デシリアライズ時に呼び出されます。
                 * 
                 * @return このオブジェクト
                 * @throws ObjectStreamException ストリーム系例外
                 */
                private Object readResolve() throws ObjectStreamException {
                        return this;
                }
        };

        /**
         * インスタンスを生成します。
         */
        public AbstractCorrelationHistogramModel() {
                // 200 bins split -1..1 into steps of 0.01. updateHistogram zeroes and reuses this
                // array rather than reallocating it, and getBarData hands out this same array.
                this.barData = new int[200];
                this.maxCount = 0;
                // The lower bound starts at -0.9 and the upper bound at null, so at first only
                // values below -0.9 count as selected.
                initThresholds();
        }

        /**
         * インスタンスを生成します。
         * 
         * @param data
         */
        public AbstractCorrelationHistogramModel(Float[] data) {
                this();
                // Runs after this() so barData already exists when setValues fills it.
                setValues(data);
        }

        /**
         * 閾値を初期化します。
         */
        private void initThresholds() {
                this.lowerThreshold = DEFAULT_LOWER_THRESHOLD;
                this.upperThreshold = DEFAULT_UPPER_THRESHOLD;
        }

        @Override
        public Float getLowerThreshold() {
                return lowerThreshold;
        }

        @Override
        public void setLowerThreshold(Float lowerThreshold) {
                Float oldLowerThreshold = this.lowerThreshold;
                this.lowerThreshold = lowerThreshold;
                // The recount comes before the event, so listeners that read getSelectedCount see
                // the new figure.
                updateSelectedCount();
                firePropertyChange("lowerThreshold", oldLowerThreshold, lowerThreshold);
        }

        @Override
        public void setLowerThreshold(String value) {
                // Text such as "" or "abc" parses to null, which clears the lower bound instead of
                // keeping the old one.
                setLowerThreshold(parseFloat(value));
        }

        @Override
        public Float getUpperThreshold() {
                return upperThreshold;
        }

        @Override
        public void setUpperThreshold(Float upperThreshold) {
                Float oldUpperThreshold = this.upperThreshold;
                this.upperThreshold = upperThreshold;
                updateSelectedCount();
                firePropertyChange("upperThreshold", oldUpperThreshold, upperThreshold);
        }

        @Override
        public void setUpperThreshold(String value) {
                setUpperThreshold(parseFloat(value));
        }

        @Override
        public int[] getBarData() {
                return barData;
        }

        @Override
        public int getMaxCount() {
                return maxCount;
        }

        /**
         * 文字列をFloat型に変換して返します。
         * 
         * @param value 文字列
         * @return Float型 or null
         */
        protected Float parseFloat(String value) {
                // Null or "" returns null at once; any other parse failure, such as "1.2.3", is
                // caught and also gives null.
                if (StringUtils.isEmpty(value)) {
                        return null;
                }
                Float result = null;
                try {
                        result = Float.parseFloat(value);
                } catch (Exception e) {
                        result = null;
                }
                return result;
        }

        /**
         * 選択されたセルの数を更新します。
         */
        private void updateSelectedCount() {
                // Reset first so that a null values array reports zero.
                selectedCount = 0;
                if (values == null) {
                        return;
                }
                // （下限閾値を設定し）下限閾値未満のセルは選択する。
                // （上限閾値を設定し）上限閾値を超えるセルは選択する。
                for (Float value : values) {
                        if (value == null) {
                                continue;
                        }
                        // The else branch counts a value at most once, even if the bounds cross
                        // and it lies outside both. NaN fails both comparisons and is never
                        // counted.
                        if (lowerThreshold != null && value < lowerThreshold) {
                                selectedCount++;
                        } else if (upperThreshold != null && value > upperThreshold) {
                                selectedCount++;
                        }
                }

        }

        @Override
        public int getSelectedCount() {
                return selectedCount;
        }

        @Override
        public int getDataCount() {
                if (values == null) {
                        return 0;
                } else {
                        return values.length;
                }
        }

        /**
         * 相関係数から頻度分布を生成します。
         * 
         * @param values 相関係数、-1.0～1.0。
         */
        @Override
        public void setValues(Float[] values) {
                Float[] oldValues = this.values;
                this.values = values;
                updateHistogram();
                firePropertyChange("values", oldValues, values);
        }

        /**
         * ヒストグラムを更新します。
         */
        private void updateHistogram() {
                // The counts from the previous array must be cleared because the array is reused.
                Arrays.fill(barData, 0);
                maxCount = 0;
                // A null values array is treated as empty; null
                // elements inside it are skipped.
                for (Float d : values == null ? new Float[0] : values) {
                        if (d == null || Float.isNaN(d)) {
                                // Skip
                        } else if (1.0f <= d) {
                                barData[barData.length - 1]++;
                        } else if (d <= -1.0f) {
                                // Values of -1.0 or less all go into bin 0.
                                barData[0]++;
                        } else {
                                // (-1～0～１) -> (0.0～1.0)
                                float normalized = (d + 1.0f) / 2.0f;
                                // Example: d = 0.005 gives normalized 0.5025, times 200 is 100.5,
                                // floor 100. d = -0.999 gives 0.0005 * 200 = 0.1, so index 0.
                                int index = (int) Math.floor(normalized * barData.length);
                                // For d just below 1, float rounding can make normalized exactly
                                // 1.0 and index 200, so it is clamped to 199.
                                if (barData.length <= index) {
                                        index = barData.length - 1;
                                }
                                barData[index]++;
                        }
                }
                // maxCount is the largest single bin count, found only after every value has been
                // binned.
                for (int j = 0, length = barData.length; j < length; j++) {
                        maxCount = Math.max(maxCount, barData[j]);
                }
                // The selected count depends on the values, so it is recomputed whenever the
                // values change.
                updateSelectedCount();
        }
}
