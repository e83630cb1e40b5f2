package jp.elvera.basicplugins.anova;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import java.util.logging.Logger;

import jp.elvera.basicplugins.clustering.MatrixReader;

/**主成分分析を行うクラス.<br>
 */
public class PrincipalComponentAnalysis{

	
	/*デバッグ用Mainメソッド*/
	public static void main(final String[] args) {

		float[][] arraySampleData = null;
		final MatrixReader reader = new MatrixReader();
		try {
			reader.load("C:\\temp\\sample9.txt");
			arraySampleData = reader.getValues();
		}catch(Exception e) { e.printStackTrace(); }
		// Stops when loading failed or the file held no rows.
		if(arraySampleData == null || arraySampleData.length==0) {
			System.out.println("arraySampleData == null || arraySampleData.length==0");
			return;
		}

		final double[][] matrixData;

		//PCAの計算のためにサンプルデータの行列を変換する
		matrixData = new double[arraySampleData[0].length][arraySampleData.length];
		// Each input row becomes a column of matrixData.
		for (int i = 0; i < arraySampleData.length; i++) {
			for (int j = 0; j < arraySampleData[0].length; j++) {
				matrixData[j][i] = (double) arraySampleData[i][j];

			}
		}
		
		logger.finest("matrixData.length=" + matrixData.length);
		logger.finest("matrixData[0].length=" + matrixData[0].length);
		
		/*以下PCAゾーン*/
		final PrincipalComponentAnalysis pca = new PrincipalComponentAnalysis(
				matrixData);

		pca.decompose();

		final Matrix pcaMat = pca.getPca();
		logger.finest("----- PCA -----");
		pcaMat.print(4, 4);

		logger.finest(" ");

		final Matrix scoresMat = pca.getScores();
		logger.finest("----- PCA-Scores -----");
		scoresMat.print(4, 4);
		
		final double[][] score = scoresMat.getArrayCopy();
		logger.finest("score.length=" + score.length);
		logger.finest("score[0].length=" + score[0].length);

		
		System.out.println(" ");

		final Matrix rotateMat = pca.getRotation();
		logger.finest("----- Rotation -----");
		rotateMat.print(4, 4);

		final double[] variancePercent = pca.getVariancePercent();
		final double[] cumulativePercent = pca.getCumulativePercent();


		for(int i = 0; i < cumulativePercent.length; i++) {
			logger.finest("寄与率=" + variancePercent[i] + " 累積寄与率=" + cumulativePercent[i]);
		}
	}

	
	
	/**
	 * 主成分分析にかけるデータ行列.
	 */
	private Matrix matrix;

	/**
	 * 主成分行列を格納する.
	 */
	private Matrix pca;

	/**
	 * スコア行列を格納する.
	 */
	private Matrix scores;
	
	/**
	 * 回転行列を格納する.
	 */	
	private Matrix rotation;
	
	/**
	 * 寄与率を格納する.
	 */
	private double[] variancePercent;

	/**
	 * 累計寄与率を格納する.
	 */
	private double[] cumulativePercent;

	/**
	 * ロガ.
	 */
	private static final Logger logger = Logger.getLogger(PrincipalComponentAnalysis.class.getName());


	/**
	 * コンストラクタ.<br>
	 * @param m 主成分分析にかけるデータ行列
	 */
	public PrincipalComponentAnalysis(final double[][] m) {
		matrix = new Matrix(m);
	}
	
	/**
	 * コンストラクタ.<br>
	 * @param m Matrixオブジェクト
	 */
	public PrincipalComponentAnalysis(final Matrix m) {
		// When decompose takes the non-transposed path, it centers m in place, so the caller's
		// matrix values change.
		matrix = m;
	}
	
	
	/**
	 * 主成分分析したいデータの行列をセットする.<br>
	 * 
	 * @param m
	 *            データ行列
	 */
	public void setMatrix(final Matrix m) {
		// The results are cleared, so their getters return null until decompose runs again.
		matrix = m;
		pca = null;
		scores = null;
		variancePercent = null;
		cumulativePercent = null;
	}

	/**
	 *  PCA行列を配列データでゲットする.
	 * @return PCA-rotation (Matrix to Do PCA.) from Singular Value Decomposition.
	 */
	public double[][] getPcaArray() {
		// Throws NullPointerException before decompose.
		return pca.getArray();
	}
	
	/**
	 * decomposed MATRIX.
	 * @return Principal component. : PCA-rotation (Matrix to Do PCA.) from Singular Value Decomposition.
	 */
	public Matrix getPca() {
		return pca;
	}
	
	
	/**
	 * PCAのスコア行列を配列でゲットする.
	 * @return  score in PCA
	 */
	public double[][] getScoresArray() {
		return scores.getArray();
	}
	
	/**
	 * score in PCA 
	 * @return  score in PCA
	 */
	public Matrix getScores() {
		return scores;
	}


	
	/**
	 * 各主成分の寄与率を得る.
	 * 
	 * @return 寄与率
	 */
	public double[] getVariancePercent() {
		return variancePercent;
	}

	/**
	 * 累積寄与率を得る.
	 * 
	 * @return 累積寄与率
	 */
	public double[] getCumulativePercent() {
		return cumulativePercent;
	}

	/**
	 * Decomposed Matrix with SingularValueDecomposition
	 */
	public void decompose() {
		Matrix m = matrix;

		final int nRows = m.getRowDimension();
		final int nCols = m.getColumnDimension();

		boolean isTransposed = false;
		// This path is used whenever there are more columns than rows, e.g. 3x4. Negating before
		// centering flips the sign of the components and scores.
		if (nRows < nCols) {
			m = m.uminus();
			centerColumns(m);
			m = m.transpose();
			isTransposed = true;
		} else {
			centerColumns(m);
		}

		final SingularValueDecomposition svd = new SingularValueDecomposition(m);

		// Transposing swaps the roles of U and V, so the components always span the original
		// columns.
		if (!isTransposed) {
			this.pca = svd.getV();
			this.rotation = svd.getU();
		} else {
			this.pca = svd.getU();
			this.rotation = svd.getV();
			// The matrix is turned back so scores use the original row orientation.
			m = m.transpose();
		}

		//寄与率 variancePercent と累積寄与率 cumulativePercent の算出
		final double[] sv = svd.getSingularValues();

		variancePercent = new double[sv.length];

		double sv2 = 0.0;
		for (int i = 0; i < sv.length; i++) {
			// Squared singular values are the variances. For example, sv = 3 and 1 give 9 and 1,
			// which become 90% and 10%, with cumulative values of 90 and 100. If every singular
			// value is 0, all percentages become NaN.
			variancePercent[i] = sv[i] * sv[i];
			sv2 += variancePercent[i];
		}

		cumulativePercent = new double[variancePercent.length];

		double cumulate = 0.0;
		for (int i = 0; i < variancePercent.length; i++) {
			// Accumulate before overwriting variancePercent[i] with its percentage.
			cumulate += variancePercent[i];

			variancePercent[i] = variancePercent[i] * 100.0 / sv2;
			cumulativePercent[i] = cumulate * 100.0 / sv2;

		}
		this.scores = m.times(pca);
	}

	
	/**
	 * 列ごとに平均を引いて中心化し, 欠損値は列の平均で置き換える.
	 * 
	 * @param m
	 *            行列
	 */
	private void centerColumns(final Matrix m) {
		final int nRows = m.getRowDimension();
		final int nCols = m.getColumnDimension();

		int nan = 0;
		// Writes go straight into m's storage.
		final double[][] data = m.getArray();
		final double[] average = new double[nCols];
		double sum = 0.0;

		for (int iCol = 0; iCol < nCols; iCol++) {
			for (int iRow = 0; iRow < nRows; iRow++) {
				if (Double.isNaN(data[iRow][iCol])) {
					nan++;
				} else {
					sum += data[iRow][iCol];
				}
			}
			// The average ignores NaN cells. A column that is entirely NaN gets a NaN average, and
			// its cells become 0.
			average[iCol] = sum / (nRows - nan);
			sum = 0.0;
			nan = 0;
		}

		for (int iCol = 0; iCol < nCols; iCol++) {
			for (int iRow = 0; iRow < nRows; iRow++) {
				if (Double.isNaN(data[iRow][iCol])) {
					data[iRow][iCol] = 0.0;
				} else {
					data[iRow][iCol] -= average[iCol];
				}
			}
		}
	}

	/**
	 * 回転行列を取得.
	 * @return rotation in Matrix.
	 */
	public Matrix getRotation() {
		
		return rotation;
		
	}
}
