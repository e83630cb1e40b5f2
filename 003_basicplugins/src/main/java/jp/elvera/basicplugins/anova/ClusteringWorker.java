/*
 * Runs hierarchical clustering off the event thread and then presents the result. The constructor
 * marks the plugin as running. doInBackground calls buildResult, which builds a
 * HierarchicalClusterer from the matrix and from the distance chosen by RunClusteringListener, and
 * keeps the resulting tree in a field; the returned value is always null. done then checks for
 * failures and lowers running through stopRunning. If a tree exists and the dataset is still in
 * the series, it opens a SaveTreeWindow, and finally it re-enables the input controls. All UI
 * state is reached through the listener's plugin.
 */
package jp.elvera.basicplugins.anova;

import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jp.elvera.basicplugins.clustering.ExpressionMatrix;
import jp.elvera.basicplugins.clustering.HierarchicalClusterer;
import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.ui.SaveTreeWindow;

/** バックグラウンドで処理を行う SwingWorker クラス */
class ClusteringWorker extends ProgressWorker {

    /** クラスタリングで利用するデータが格納された ExpressionMatrix */
    final ExpressionMatrix clusterInput;

    /** Measurement List の情報 */
    final List names;

    /** クラスタリングマトリックスを保持するクラス */
    private ClusteredTree tree;

    /** Clustering リスナー */
    final RunClusteringListener listener;

    /**
     * コンストラクタ
     * @param listener リスナ
     * @param clusterInput 入力値のマトリクス
     * @param names 名称情報
     */
    ClusteringWorker(final RunClusteringListener listener, final ExpressionMatrix clusterInput, final List names) {
        super();
        this.listener = listener;
        this.clusterInput = clusterInput;
        this.names = names;
        // running is raised here and lowered in done. CancelListener2 reads it to choose between
        // cancelling and closing.
        this.listener.plugin.running = true;
    }

    @Override
    public String buildResult() {
        String name = null;

        // 類似度計算を行います。(距離情報の算出)
        final HierarchicalClusterer clusterer = new HierarchicalClusterer(this.clusterInput, this.listener.distance, true, this);

        // 算出された距離情報を元に階層的クラスタリングを行う。
        this.tree = null;
        TreeClusteringPlugin.LOGGER.fine("do Clustering");
        // If buildTree throws, tree stays null from the line above, so done skips the save window.
        // The exception reaches done through get.
        this.tree = clusterer.buildTree();
        // Always null; done calls get only to bring out exceptions from the background run.
        return name;
    }

    @Override
    public void done() {
        // A cancelled worker is not asked for its result, because get would throw
        // CancellationException.
        if (!this.isCancelled()) {
            // 計算中にエラーが発生した場合の捕捉
            try {
                // 戻り値を得る事で内部でのエラーが発生していないことを確認する。
                this.get();
            } catch (final Throwable e) {
                // get wraps failures of doInBackground in an ExecutionException, so the
                // OutOfMemoryError is usually the cause; both forms are tested.
                if ((e instanceof OutOfMemoryError) || (e.getCause() instanceof OutOfMemoryError)) {
                    // Each factor truncates the row count to whole thousands before squaring: 5000
                    // names give 5*5*32/8 = 100 MB, and 2500 give 2*2*32/8 = 16 MB.
                    final long mbyte = ((this.names.size() / 1000) * (this.names.size() / 1000) * 32) / 8;
                    this.listener.plugin.progressBar.setVisible(false);
                    this.listener.plugin.messageLabel.setText("<html>Cannot process clustering due to shortage of Memory. <br>It requires " + mbyte + "MB.");
                    TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "clustering OutOfMemory Error", e);
                } else {
                    // Other failures lower running and re-enable Run before rethrowing, since the
                    // throw skips the rest of done.
                    TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "Unexpected exception occurs", e.getCause());
                    this.stopRunning();
                    throw new RuntimeException("Unexpected exception occurs in ClusteringSwingWorker.", e);
                }
            }
        }

        // Reached after success, cancellation or a memory shortage; the memory message stays in
        // the label while the progress bar is hidden.
        this.stopRunning();

        // A cancelled run, or one without a tree, shows nothing. The IDs stored on the tree record
        // which inputs produced it.
        if (!this.isCancelled() && this.tree != null) {
            // 実行し終わったので、パラメータを保存
            this.tree.setDatasetID(this.listener.plugin.dataset.getID());
            this.tree.setMeasurementListID(this.listener.plugin.measurementList.getID());

            // このタイミングで dataset が既に存在しない場合がある。
            if (this.listener.plugin.measurementList.getSeries().getDataset(this.listener.plugin.dataset.getID()) == null) {
                JOptionPane.showMessageDialog(this.listener.plugin.frame,
                        "Dataset(" + this.listener.plugin.dataset.getName() + ") is already removed.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                new SaveTreeWindow(this.listener.plugin.frame, this.listener.plugin.measurementList.getSeries(), this.tree, this.listener.plugin.measurementList).showWindow();
            }
        }
        // UIの復帰
        if (this.listener.plugin.progressBar != null) {
            // These null checks are needed because dispose clears the plugin's controls when the
            // window closes, and done still runs after that cancellation.
            this.listener.plugin.progressBar.setValue(0);
        }
        if (this.listener.plugin.measurementField != null) {
            this.listener.plugin.measurementField.setEnabled(true);
        }
        if (this.listener.plugin.datasetField != null) {
            this.listener.plugin.datasetField.setEnabled(true);
        }
        if (this.listener.plugin.measureCombo != null) {
            this.listener.plugin.measureCombo.setEnabled(true);
        }
        // Releases the tree; the save window was already handed it above.
        this.tree = null;
    }

    /**
     * Hides the progress bar, lowers running and enables the run button again.
     */
    private void stopRunning() {
        // Progress Bar の非表示化
        if (this.listener.plugin.progressBar != null) {
            this.listener.plugin.progressBar.setVisible(false);
        }
        // Once running is false, the next Cancel press closes the window instead of cancelling.
        this.listener.plugin.running = false;
        if (this.listener.plugin.runButton != null) {
            this.listener.plugin.runButton.setEnabled(true);
        }
    }

    @Override
    public Object doInBackground() {
        // Runs on a background thread; all UI updates are left to done, which SwingWorker runs on
        // the event thread.
        return this.buildResult();
    }
}
