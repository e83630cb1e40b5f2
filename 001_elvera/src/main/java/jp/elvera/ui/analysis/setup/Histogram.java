package jp.elvera.ui.analysis.setup;

import java.util.logging.Logger;

/**
 * ヒストグラムを表すクラスです.
 * @see Boxplot
 * @see HistogramAndBoxplotGraph
 */
public class Histogram
{
    // ************************************************************************* constant

    /** ロガー */
    private static final Logger LOGGER =
        Logger.getLogger(Histogram.class.getName());

    /**
     * シリアルバージョンUIDです.
     */
    private static final long serialVersionUID = 1L;
    
    // ************************************************************************* field

    /** データを保持する配列 */
    private final int[] graphData;
    /** 軸の最大値 */
    private final int axisMax;
    
    /**
     * Bar heights drawn over the main bars, bin by bin. It starts empty, so no overlay is drawn
     * until it is set.
     */
    private int[] selectedData;

    // ************************************************************************* method

    /**
     * インスタンス化します.
     * 
     * @param graphData データを保持する配列
     * @param axisMax 軸の最大値
     */
    public Histogram(int[] graphData, int axisMax)
    {
        this.axisMax = axisMax;
        // Cloned, so later changes to the caller's array do not alter this histogram. A null array
        // throws here.
        this.graphData = graphData.clone();
        selectedData = new int[0];
    }
    
    /**
     * 選択されたデータをセットします。
     * 
     * @param selectedData データ配列
     * 
     */
    public void setSelectedData(int[] selectedData) {
        // Stored without a copy. It must not be null, since painting reads its length.
        this.selectedData = selectedData;
    }

    /**
     * ロガーを取得します.
     * 
     * @return ロガー
     */
    public static Logger getLogger()
    {
        return LOGGER;
    }

    /**
     * シリアルバージョンUIDを取得します.
     * 
     * @return シリアルバージョンUID
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    /**
     * 軸の最大値を取得します.
     * 
     * @return 軸の最大値
     */
    public int getAxisMax()
    {
        return axisMax;
    }

    /**
     * データを保持する配列を取得します.
     * 
     * @return データを保持する配列
     */
    public int[] getGraphData()
    {
        // Returns the internal array itself, not a copy, so changes by the caller alter this
        // histogram.
        return graphData;
    }

    /**
     * 選択されたデータを保持する配列を取得します.
     * 
     * @return データを保持する配列
     */
    public int[] getSelectedData()
    {
        return selectedData;
    }
}
