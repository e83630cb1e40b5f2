package jp.elvera.ui.datamanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleColumnDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.SamplePanelDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.io.ZipUtils;

import org.apache.commons.io.FileUtils;

/**
 * SamplePanelとDAOを橋渡しするクラス。
 */
public class SamplePanelFacade {
	
	/**
	 * ロガー。
	 */
	private static final Logger LOGGER = Logger.getLogger(SamplePanelFacade.class.getName());

	/**
	 * Sampleテーブルのカラム情報を取得
	 *
	 * @param platformID Platform ID
	 * @return サンプルのカラム情報
	 */
	public SelectableColumnModel[] getSampleColumn(String platformID) {
		// Opens and closes one DAO per call. The finally block closes it even when the query
		// throws.
		SelectableColumnModel[] data = null;
		EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
		try {
			dao.open();
			data = dao.getEditSampleColumnsByPL(platformID);
		} finally {
			dao.close();
		}
		return data;
	}

	/**
	 * 指定されたPlatformのサンプル毎の情報を取得する。
	 *
	 * @param platformID Platform ID
	 * @return サンプル毎の情報を表すマップ
	 */
	Map<String, Map<String, Object>> getSampleInformationMap(String platformID) {
		EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
		Map<String, Map<String, Object>> sampleInformationMap = null;
		try {
			dao.open();
			sampleInformationMap = dao.selectSampleInformation(platformID);
		} finally {
			dao.close();
		}
		return sampleInformationMap;
	}

	/**
	 * 指定されたPlatformに関連するSampleに対して、画面上にチェックのついていないColumnを削除する。
	 * @param platformID Platform ID
	 * @param columnList 画面上のCheckBoxListから、intersectされたKeyのList
	 */
	void removeUnusedColumn(String platformID, List<SelectableColumnModel> columnList) {
		EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
		try {
			dao.open();
			dao.removeUnusedColumns(platformID, columnList);
		} finally {
			dao.close();
		}
	}

	/**
	 * サンプル名をキー、サンプルIDを値とするマップを取得する。
	 *
	 * @param platformID Platform ID.
	 * @return サンプル名-サンプルIDを要素とするマップ。
	 */
	Map<String, String> getSampleNameIDMap(String platformID) {
		Map<String, String> map = null;
		ImportSamplesDao dao = DaoFactory.getDBImportSamplesDao();
		try {
			dao.open();
			map = dao.getSampleNameIDMap(platformID);
		} finally {
			dao.close();
		}
		return map;
	}
	
	/**
	 * Platform IDとSample Nameの一覧からSample IDの一覧を取得する。
	 * @param platformID Platform ID.
	 * @param sampleNames Sample Nameの一覧。
	 * @return Sample IDの一覧。
	 */
	public Object[] getSampleID(String platformID, String[] sampleNames) {
		String[] id = null;
		ImportSamplesDao dao = DaoFactory.getDBImportSamplesDao();
		try {
			dao.open();
			id = dao.getSampleIDsByName(platformID, sampleNames);
		} finally {
			dao.close();
		}
		return id;
	}
		
	/**
	 * 指定されたサンプルIDのうち、Seriesに属しているため削除できないものを返す。
	 * 
	 * @param platformID Platform ID.
	 * @param sampleIDs 削除したいサンプルIDの一覧。
	 * @return 削除できないサンプルIDの一覧。
	 */
	public Object[] getUnRemovableSamples(Object platformID, Object[] sampleIDs) {
		SamplePanelDao dao = DaoFactory.createSamplePanelDao();
		Object[] unRemovableSamples;
		try {
			dao.open();
			unRemovableSamples = dao.selectSamplesHavingSeries(platformID, sampleIDs);
		} finally {
			dao.close();
		}
		return unRemovableSamples;
	}
	
	/**
	 * 
	 * @param platformID Platform ID
	 * @param listModel SelectableColumnModelが要素であるDefaultListModel
	 */
	public void saveSelectColumns(String platformID, DefaultListModel listModel) {
		EditSampleColumnDao dao = DaoFactory.createEditSampleColumnDao();
		try {
			dao.open();
			// The array keeps the list order. Any element that is not a SelectableColumnModel
			// fails the cast.
			SelectableColumnModel[] booleanValues = new SelectableColumnModel[listModel.size()];
			for (int i = 0; i < listModel.size(); i++) {
				booleanValues[i] = (SelectableColumnModel) listModel.getElementAt(i);
			}
			dao.updateEditSampleColumns(platformID, booleanValues);
		} catch (Exception e) {
			// Checked and unchecked failures alike reach the caller as a RuntimeException.
			throw new RuntimeException(e);
		} finally {
			dao.close();
		}
	}
	
	/**
	 * Samplesテーブルで選択された行のサンプルを選択したファイルにエクスポートする。
	 * @param exportFile エクスポート先のファイルオブジェクト。
	 * @param sampleNames サンプル名の配列。インデックスと選択された行は対応する。
	 * @param sampleMap キー：サンプル名、バリュー：サンプルIDのマップ。
	 * @return ファイルが完全に置き換わる場合はtrue。
	 */
	public boolean exportSelectedSample(File exportFile, String[] sampleNames, Map<String,String> sampleMap) {
		boolean isSampleExists = false;
    	try{
    		ZipUtils util = new ZipUtils();
    		// Emptying the temporary folder also removes any ExportSamples folder left from
    		// earlier, so the folder is recreated empty below.
    		FileUtils.cleanDirectory(new File(IOUtils.FOLDER_TEMPORARY));
    		
    		//一時ディレクトリを作成
    		File tempFolder = new File(IOUtils.FOLDER_TEMPORARY + "///" + "ExportSamples");
    		tempFolder.mkdir();
    		
    		// With no names selected, the method returns false after the temporary folder has been
    		// emptied and no zip is written.
    		if(sampleNames.length <= 0){
    			return false;
    		}
    		//サンプルファイルそれぞれに対し、解凍しサンプル名でファイルをリネーム、zipに圧縮する。
    		for(int i=0, n = sampleNames.length; i<n; i++){
    			String sampleName = sampleNames[i];
    			String sampleID = sampleMap.get(sampleName);
    			String sampleFolder = IOUtils.FOLDER_SAMPLE + sampleID;
    			// Names ending in ")" are cut at the last "_" to find the file that extractZip
    			// produced. For example, "ABC_(2)" is looked up as "ABC", but the exported entry
    			// keeps "ABC_(2)". A name ending in ")" without "_" is looked up as it is.
    			if(sampleName.endsWith(")") && sampleName.lastIndexOf("_") >= 0){
    				sampleName = sampleName.substring(0, sampleName.lastIndexOf("_"));
    			}
    			util.extractZip(sampleFolder + "///" + sampleID + ".zip");
    			File sampleFile = new File(tempFolder + "///" + sampleNames[i]);
    			// The folder starts empty, so an existing file here means the same name was
    			// selected twice. The later copy replaces the earlier one, and the method reports
    			// true.
    			if(sampleFile.exists()){
    				sampleFile.delete();
    				isSampleExists = true;
    			}
    			FileUtils.moveFile(new File(IOUtils.FOLDER_TEMPORARY + "///" + sampleName), sampleFile);
    		}
    	    //圧縮ファイルのリストを取得して、指定したフォルダにzipファイルを生成
    	    File[] files = tempFolder.listFiles();
    	    String[] target = new String[files.length];
    	    for(int i=0, n = files.length; i<n; i++){
    	    	target[i] = files[i].getAbsolutePath();
    	    }
    	    // ".zip" is appended only when it appears nowhere in the path. For example, "out"
    	    // becomes "out.zip", while "a.zip.bak" is kept as it is.
    	    if(exportFile.getAbsolutePath().lastIndexOf(".zip") == -1){
    	    	util.createZip(exportFile.getAbsolutePath() + ".zip", target);
    	    }else{
    	    	util.createZip(exportFile.getAbsolutePath(), target);
    	    }
    	    // Runs only when every step succeeded. After an IOException the temporary folder keeps
    	    // its files until the next export empties it.
    	    FileUtils.cleanDirectory(new File(IOUtils.FOLDER_TEMPORARY));
    	}catch(IOException e){
    		// Callers receive IO failures as unchecked exceptions.
    		throw new RuntimeException(e);
    	}
	    return isSampleExists;
	}
	
	/**
	 * サンプルのオリジナルファイルが存在するかどうかを調べる。
	 * @param sampleID サンプルID
	 * @return 存在すればtrue、しなければfalse。
	 */
	boolean hasOriginalFile(String sampleID){
		// Checks the same <FOLDER_SAMPLE>/<id>/<id>.zip location that exportSelectedSample
		// extracts from.
		return Files.exists(Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, "///", sampleID + ".zip"));
	}
}
