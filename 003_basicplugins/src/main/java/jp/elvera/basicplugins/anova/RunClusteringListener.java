/*
 * Starts a tree clustering run when Run is pressed. It checks that a dataset and a measurement
 * list are set and that they have at least two sample groups and two measurements, and shows an
 * error dialog otherwise. Each measurement becomes a row of per-group mean signals, and rows with
 * at least one non-NaN mean are kept. These rows go into an ExpressionMatrix, the distance is read
 * from the combo, and the inputs are disabled. Everything is then handed to a new ClusteringWorker
 * stored in the plugin, which reads the distance field back.
 */
package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import jp.elvera.basicplugins.clustering.DistanceType;
import jp.elvera.basicplugins.clustering.ExpressionMatrix;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISignal;

import org.apache.commons.lang.ArrayUtils;

/**
 * クラスタリングの実行ボタンの処理を記述する。
 */
class RunClusteringListener implements ActionListener {

    /**
     * 類似度の判定
     */
    DistanceType distance;

    /**
     * プラグイン
     */
    final TreeClusteringPlugin plugin;

    /**
     * コンストラクタ
     *
     * @param plugin プラグイン
     */
    RunClusteringListener(final TreeClusteringPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // Clears any message left by an earlier run, such as the memory shortage text.
        this.plugin.messageLabel.setText(""); // 初期化

        // クラスタリングに必要な初期情報が揃っているときだけクラスタリング処理を実行する
        if (this.plugin.dataset == null || this.plugin.measurementList == null) {
            // 本来は入り込むことが無い処理なので、Loggingしておくだけにとどめておく。
            TreeClusteringPlugin.LOGGER.warning("dataset or measurementList is null");
            return;
        }

        // SampleGroups が2つ未満の場合は、エラー
        final ISampleGroup[] sampleGroups = this.plugin.dataset.getSampleGroups();
        if (sampleGroups.length < 2) {
            JOptionPane.showMessageDialog(this.plugin.frame,
                    "Dataset must have at least 2 Sample Groups.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // MeasurementList に登録されている Measurement が2つ未満の場合はエラー
        if (this.plugin.measurementList.size() < 2) {
            JOptionPane.showMessageDialog(this.plugin.frame,
                    "Measurement List must have at least 2 Measurements.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Both lists grow together, so row i of the matrix belongs to measurement ID i.
        final List<Float[]> sourceMatrices = new ArrayList<>();      // 結果値を保持するための変数
        final List<String> nonNullMeasurements = new ArrayList<>();  // NaN でない平均値が1つでも取れる Measurement の ID

        // Sample Signal を取得するための Sample Signal Map を取得します。
        final ISampleSignalMap sampleSignalMap = this.plugin.measurementList.getSeries().getSampleSignalMap();
        // One buffer serves every group; it is cleared before each group's samples are read.
        final List<Float> signals = new ArrayList<>(); // 一時保持変数

        // 選択された MeasurementList に対して処理を行う。
        for (final Iterator<?> iterator = this.plugin.measurementList.iterator(); iterator.hasNext();) {
            final IMeasurement m = (IMeasurement) iterator.next();
            final String id = m.getID(); // Measurement ID
            // A new array is needed for each measurement, because it is stored in sourceMatrices.
            final Float[] averages = new Float[sampleGroups.length]; // Measurement の Sample Group 毎の Signal の平均値の 1 次元配列
            boolean containsNotNull = false; // NaN でない平均値があるか

            int index = 0;
            // Measurement ごとに SampleGroup を処理します。
            for (final ISampleGroup g : sampleGroups) {
                final ISample[] samples = g.getSamples(); // SampleGroupに含まれる Sample の一覧
                signals.clear();

                // SampleGroup に対して処理を行う。
                for (final ISample s : samples) {
                    // Measurement / Sample に対応する Signal を取得します。
                    final ISignal s2 = sampleSignalMap.getSignal(s.getID(), id);
                    // Signal が取れる場合のみ処理します。
                    if (s2 != null) {
                        // Samples with no signal for this measurement are skipped, so the mean
                        // covers only the samples that have one.
                        signals.add(s2.getProcessedSignal());
                    }
                }

                // Sample Group ごとのMeasurement Signal の平均値を計算します。
                final Float mean = SubioMath.getMean(signals.toArray(new Float[0]));  // Sample Signal から平均値を計算します
                averages[index] = mean;
                if (!Float.isNaN(mean)) {
                    containsNotNull = true;
                }
                index += 1; // for loop
            }
            // With three groups, means [NaN, 2.0, 3.5] keep the row with its NaN in place, while
            // [NaN, NaN, NaN] drop the measurement entirely.
            if (containsNotNull) {
                nonNullMeasurements.add(id);
                sourceMatrices.add(averages);
            }
        }

        // 類似度の計算及び、階層的クラスタリングのツリー算出に必要となる入力用クラスのデータ設定を行う。
        final ExpressionMatrix clusterInput = new ExpressionMatrix();
        clusterInput.setGeneNames(nonNullMeasurements.toArray(new String[0]));
        // List の中身はすべて１次元の Float の配列で、有効データ数が Dataset の Sample Groups の数の 2 次元配列になります。
        final float[][] source = new float[sourceMatrices.size()][];    // sourceメンバへの設定
        // toPrimitive unboxes each Float[] row into float[]. Every row holds one value per sample
        // group, NaN included.
        for (int i = 0, n = sourceMatrices.size(); i < n; i++) {
            source[i] = ArrayUtils.toPrimitive(sourceMatrices.get(i));
        }
        clusterInput.setData(source);
        // Columns are named by sample group ID in getSampleGroups order, matching the index used
        // for the averages.
        final String[] sampleGroup = new String[sampleGroups.length];         // SampleGroup名一覧設定
        for (int i = 0, n = sampleGroup.length; i < n; i++) {
            sampleGroup[i] = sampleGroups[i].getID();
        }
        clusterInput.setSampleNames(sampleGroup);

        // 選択状態によって Distance Type を設定する
        final String item = (String) this.plugin.measureCombo.getSelectedItem();
        // 該当しない場合、Uncentered 相関が選ばれているものと解釈する。
        this.distance = DistanceType.DISTANCE_STANDARD_CORRELATION;
        // The combo holds the string constants of TreeClusteringPlugin, and identical literals are
        // interned, so == compares against the same instances.
        if (item == "Pearson Correlation") {
            this.distance = DistanceType.DISTANCE_PEARSON_CORRELATION;
        } else if (item == "Uncentered Correlation") {
            this.distance = DistanceType.DISTANCE_STANDARD_CORRELATION;            
        } else if (item == "Euclidean") {
            this.distance = DistanceType.DISTANCE_EUCLIDEAN;
        } else if (item == "Spearman Correlation") {
            this.distance = DistanceType.DISTANCE_SPEARMAN_CORRELATION;
        }

        // SwingWorkerを使ってバックグラウンドで処理を行う。
        this.plugin.measurementField.setEnabled(false);
        this.plugin.datasetField.setEnabled(false);
        this.plugin.measureCombo.setEnabled(false);
        // Run is enabled again by the worker's stopRunning; the other inputs are enabled at the
        // end of its done.
        this.plugin.runButton.setEnabled(false);
        this.plugin.progressBar.setVisible(true);

        // ワーカースレッドの作成と実行
        this.plugin.worker = new ClusteringWorker(this, clusterInput, nonNullMeasurements);
        // Attached before execute, so every progress change of the run reaches the bar.
        this.plugin.worker.addPropertyChangeListener(new ProgressBarListener(this.plugin.progressBar));
        this.plugin.worker.execute();
    }
}
