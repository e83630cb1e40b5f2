/*
 * Builds the datasheet tab, with a combined table panel in the centre and a collapsible column
 * chooser on the right where the user picks the gene symbol column, signal columns and flag
 * columns. Bean bindings copy the selected series, dataset, measurement list, gene name map, flag
 * map and signal map from the series manager into this panel's setters. Each setter refreshes the
 * chooser lists and then rebuilds the table through selectedColumnChanged. Each rebuild with data
 * writes the checked columns to the database through the DAO, and restoreCheckStatus reads them
 * back when the panel starts or a series is set. The table has an upper block with one row per
 * dataset parameter and a lower block with one row per measurement, and both blocks share one
 * header array whose column order the three builders must keep identical.
 */
package jp.elvera.ui.analysis.datasheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.DatasheetSelectedColumnsDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISelectable;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.SampleFlagMapImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.ColumnMediator;
import jp.elvera.ui.component.SelectableString;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

/**
 * データシートタブを表現するクラス
 */
public class DatasheetTabPanel extends JPanel implements ColumnMediator {
	
	private static final Logger LOGGER =
        Logger.getLogger(DatasheetTabPanel.class.getName());
	private static final long serialVersionUID = 1856389716224857605L;
	private DatasheetColumnHeadersPanel headersPanel;
	private DataSheetCombinedTablePanel tablePanel;
	/**
	 * Preferred width in pixels for the column chooser; its height stays at the chooser's own
	 * preferred height.
	 */
	private final int EXPAND_PANE_WIDTH = 200;
	private DefaultMeasurementList selectedMeasurementList;
	private DatasetImpl selectedDataset;
	/**
	 * The five signal choices are static, so every instance of this panel shares them and their
	 * selected state; the chooser's signal list holds these same objects.
	 */
	private static final SelectableSingalEnum PROCESSEDSIGNAL_VALUE = new SelectableSingalEnum(SignalEnum.PROCESSEDSIGNAL_VALUE);
	private static final SelectableSingalEnum CH1RAWSIGNAL_VALUE = new SelectableSingalEnum(SignalEnum.CH1RAWSIGNAL_VALUE);
	private static final SelectableSingalEnum CH1RESERVED_VALUE = new SelectableSingalEnum(SignalEnum.CH1RESERVED_VALUE);
	private static final SelectableSingalEnum CH2RAWSIGNAL_VALUE = new SelectableSingalEnum(SignalEnum.CH2RAWSIGNAL_VALUE);
	private static final SelectableSingalEnum CH2RESERVED_VALUE = new SelectableSingalEnum(SignalEnum.CH2RESERVED_VALUE);
	/**
	 * Flag data keyed by flag name; while null, the flag list is emptied and flag cells stay
	 * empty.
	 */
	private SampleFlagMapImpl flagValuesMap;
	/**
	 * Decides only which signal columns are offered; cell values are read from the series model's
	 * map through getSampleDataMap.
	 */
	private ISampleSignalMap sampleDataMap;
	private SeriesImpl seriesModel;
	/**
	 * True after a table built from the "All Measurements" list; while true, a new measurement
	 * list only updates the table panel's filter and does not rebuild. It is cleared at the start
	 * of each rebuild and when the series changes.
	 */
	private boolean useFilter;
	
	 /**
	 * コンストラクタ。
	 */
	public DatasheetTabPanel() {
		super();
		
		initialize();
	}
	
	/**
	 * Pane初期化
	 */
	void initialize() {
		setLayout(new BorderLayout());
		
		tablePanel = new DataSheetCombinedTablePanel();
		
		add(tablePanel, BorderLayout.CENTER);

		// 右テーブルカラムの割り当て
		headersPanel = new DatasheetColumnHeadersPanel();
		headersPanel.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH, headersPanel
				.getPreferredSize().height));

		// The icons are looked up under application-specific UIManager keys, which must be
		// installed before this panel is built.
		ImageIcon trackIcon = (ImageIcon)UIManager.getIcon("subio.selectColumnTabTrackIcon");
		ImageIcon openStateImageIcon =  (ImageIcon)UIManager.getIcon("subio.selectColumnsOpenedIcon");
		ImageIcon closedStateImageIcon =  (ImageIcon)UIManager.getIcon("subio.selectColumnsClosedIcon");

		// Registers this panel as the chooser's ColumnMediator; its selectedColumnChanged rebuilds
		// the table.
		headersPanel.setMediator(this);
		
		HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(openStateImageIcon.getImage(), closedStateImageIcon.getImage(), trackIcon.getImage(), new Color(197, 216, 202), headersPanel);
		// The size-reset calls in this class run only when the chooser's height is above zero, so
		// lists filled before it is laid out skip them.
		disclosurePane.collapse();
		add(disclosurePane, BorderLayout.EAST);

		// Runs before any binding, so seriesModel is still null and a stored SELECT_COLUMN entry
		// cannot add the symbol column yet; setSeriesModel repeats the restore once a series
		// arrives.
		this.restoreCheckStatus();

		//------Binding-----
		SubioPlatform controller = SubioPlatform.getInstance();
		ISeriesManager iseriesModel = controller.getSeriesManager();
		
		// Each READ auto binding pushes a series manager property into the matching setter of this
		// panel when it changes; the nested paths follow the selected series, so switching series
		// updates all six targets.
		Property<ISeriesManager, SeriesImpl> iseries = BeanProperty.create("selectedElement");
		Property<DatasheetTabPanel, SeriesImpl> thisSeries = BeanProperty.create("seriesModel");
		Binding<ISeriesManager, SeriesImpl, DatasheetTabPanel, SeriesImpl> binding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, iseries, this, thisSeries);
		binding.bind();

		Property<ISeriesManager, DatasetImpl> idataset = BeanProperty.create("selectedElement.selectedDataset");
		Property<DatasheetTabPanel, DatasetImpl> thisDataset = BeanProperty.create("selectedDataset");
		Binding<ISeriesManager, DatasetImpl, DatasheetTabPanel, DatasetImpl> dataseBinding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, idataset, this, thisDataset);
		dataseBinding.bind();
		
		Property<ISeriesManager, DefaultMeasurementList> iMeasuremens = BeanProperty.create("selectedElement.selectedMeasurementList");
		Property<DatasheetTabPanel, DefaultMeasurementList> thisMeasurements = BeanProperty.create("selectedMeasurementList");
		Binding<ISeriesManager, DefaultMeasurementList, DatasheetTabPanel, DefaultMeasurementList> measuremensBinding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, iMeasuremens, this, thisMeasurements);
		measuremensBinding.bind();
		
		// This binding only acts as a change trigger: setGeneNameMap ignores its argument and
		// reads the column name from the series platform.
		Property<ISeriesManager, Map<String, String>> geneMap = BeanProperty.create("selectedElement.platform.geneNameMap");
		Property<DatasheetTabPanel, Map<String, String>> thisGeneMap = BeanProperty.create("geneNameMap");
		Binding<ISeriesManager, Map<String, String>, DatasheetTabPanel, Map<String, String>> geneMapBinding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, geneMap, this, thisGeneMap);
		geneMapBinding.bind();
		
		Property<ISeriesManager, SampleFlagMapImpl> iFlagValues = BeanProperty.create("selectedElement.sampleFlagMap");
		Property<DatasheetTabPanel, SampleFlagMapImpl> thisFlagValues = BeanProperty.create("flagValuesMap");
		Binding<ISeriesManager, SampleFlagMapImpl, DatasheetTabPanel, SampleFlagMapImpl> flagValuesBinding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, iFlagValues, this, thisFlagValues);
		flagValuesBinding.bind();
		
		Property<ISeriesManager, ISampleSignalMap> isampleSignalMap = BeanProperty.create("selectedElement.sampleSignalMap");
		Property<DatasheetTabPanel, ISampleSignalMap> thisisampleSignalMap = BeanProperty.create("sampleDataMap");
		Binding<ISeriesManager, ISampleSignalMap, DatasheetTabPanel, ISampleSignalMap> signalBinding = 
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, iseriesModel, isampleSignalMap, this,thisisampleSignalMap);
		signalBinding.bind();

	}

	/**
	 * Applies saved choices by type: DEFAULT entries are matched to a signal by display name,
	 * marked selected and added to the signal list; FLAG entries are appended as checked flags; a
	 * SELECT_COLUMN entry adds the symbol column checked. The DAO is closed in finally even if
	 * reading throws, and a null result restores nothing.
	 */
	private void restoreCheckStatus() {
		// データベースからチェック状態を復元する
		List<DatasheetSelectedColumn> selectedColumnList = null;
		DatasheetSelectedColumnsDao dao = DaoFactory.createDatasheetSelectedColumnsDao();
		try {
			dao.open();
			selectedColumnList = dao.getData();
		} finally {
			dao.close();
		}
		
		if (selectedColumnList != null) {
			for (DatasheetSelectedColumn column : selectedColumnList) {
				if(column.getType() == DatasheetSelectedColumn.Type.DEFAULT){
					if(column.getName().equals(PROCESSEDSIGNAL_VALUE.toString())){
						PROCESSEDSIGNAL_VALUE.setSelected(true);
						setDefaultValuesLists(PROCESSEDSIGNAL_VALUE, true);
					}
					if(column.getName().equals(CH1RAWSIGNAL_VALUE.toString())){
						CH1RAWSIGNAL_VALUE.setSelected(true);
						setDefaultValuesLists(CH1RAWSIGNAL_VALUE, true);
					}
					if(column.getName().equals(CH1RESERVED_VALUE.toString())){
						CH1RESERVED_VALUE.setSelected(true);
						setDefaultValuesLists(CH1RESERVED_VALUE, true);
					}
					if(column.getName().equals(CH2RAWSIGNAL_VALUE.toString())){
						CH2RAWSIGNAL_VALUE.setSelected(true);
						setDefaultValuesLists(CH2RAWSIGNAL_VALUE, true);
					}
					if(column.getName().equals(CH2RESERVED_VALUE.toString())){
						CH2RESERVED_VALUE.setSelected(true);
						setDefaultValuesLists(CH2RESERVED_VALUE, true);
					}
					
				}else if(column.getType() == DatasheetSelectedColumn.Type.FLAG){
					DefaultListModel flagsListModel = (DefaultListModel)headersPanel.getFlagsListModel();
					// Appended without a name check; setFlagsColumns later keeps one entry per
					// name that exists in the flag map.
					flagsListModel.addElement(new SelectableString(column.getName(),true));
				}else if(column.getType() == DatasheetSelectedColumn.Type.SELECT_COLUMN){
					this.setSymbolNameColumn(true);
				}
			}
		}
	}

	/**
	 * シグナル部分の変更時、リストの更新を行う
	 */
	public void setSignalColumns(){
		// Without a signal map the signal list is left as it was.
		if(sampleDataMap == null){
			return;
		}
		// Processed signal is always offered; each channel column is added only when the signal
		// map reports support for it, and removed otherwise.
		setDefaultValuesLists(PROCESSEDSIGNAL_VALUE, true);
		setDefaultValuesLists(CH1RAWSIGNAL_VALUE, sampleDataMap.isCh1RawSignalSupported());
		setDefaultValuesLists(CH1RESERVED_VALUE, sampleDataMap.isCh1ReservedSupported());
		setDefaultValuesLists(CH2RAWSIGNAL_VALUE, sampleDataMap.isCh2RawSignalSupported());
		setDefaultValuesLists(CH2RESERVED_VALUE, sampleDataMap.isCh2ReservedSupported());
		
		
		// Skipped until the chooser has been laid out with a height above zero.
		if(headersPanel.getHeight() > 0){
			headersPanel.getDefaltValuePanel().resetSize();
		}
	}
	/**
	 * フラグ値を変化させるメソッド
	 * 
	 */
	private void setFlagsColumns(){
		
		// Builds the new list in the order keySet returns, reusing the first existing entry with
		// the same text so its checked state survives and creating a new entry for an unseen name.
		// Example: old list [A checked, B] with keys {B, C} gives [B, C], and A is dropped.
		DefaultListModel newListModel = new DefaultListModel();
		//get list model
		DefaultListModel flagsListModel = (DefaultListModel)headersPanel.getFlagsListModel();
		
		if(flagValuesMap != null){
			
			for(String valueName : flagValuesMap.keySet()){
				boolean exit = false;
				int n = flagsListModel.getSize();
				for(int i = 0; i < n; i++){
					if(valueName.equals(((SelectableString)flagsListModel.get(i)).getText())){
						newListModel.addElement(flagsListModel.get(i));
						exit = true;
						break;
					}
				}
				if(!exit){
					newListModel.addElement(new SelectableString(valueName));
				}
			}
		}
		
		// The model is emptied and refilled in place, so the chooser keeps the same list model
		// instance; a null flag map leaves it empty.
		flagsListModel.removeAllElements();
		int n = newListModel.getSize();
		for(int i= 0; i < n; i++){
			flagsListModel.addElement(newListModel.get(i));
		}
		
		if(headersPanel.getHeight() > 0){
			headersPanel.getFlagsPanel().resetSize();
		}
	}
	
	private void setSymbolNameColumn(boolean checked){
		// Without a series there is no platform to name the column, so the list stays unchanged.
		if(seriesModel == null){
			return;
		}
		DefaultListModel listModel = (DefaultListModel)headersPanel.getSymbolColumnListModel();
		String geneNameColumnName = seriesModel.getPlatform().getGeneNameColumnName();
		
		// Only one entry is kept at index 0. An existing entry is replaced by the current
		// platform's column name but keeps its checked state, so the checked argument only applies
		// to an empty list; a checked entry stays checked even when this is called with false.
		if(listModel.getSize() > 0){
			SelectableString column = (SelectableString)listModel.get(0);
			listModel.removeAllElements();
			listModel.addElement(new SelectableString(geneNameColumnName, column.isSelected()));
		}else{
			listModel.addElement(new SelectableString(geneNameColumnName,checked));
		}
		if(headersPanel.getHeight() > 0){
			headersPanel.getSymbolColumnPanel().resetSize();
		}
	}
	
	/**
	 * シグナルのリストチェック状態を変化させる
	 * 
	 * @param signal 表示、非表示を変化させるシグナル
	 * @param set 表示の場合はtrue、非表示の場合はfalse
	 */
	private void setDefaultValuesLists(SelectableSingalEnum signal, boolean set) {

		DefaultListModel defaultValuesListModel = (DefaultListModel) headersPanel
				.getDefultValuesListModel();
		// contains and removeElement rely on SelectableSingalEnum.equals, which compares both the
		// display name and the checked state.
		if (set) {
			//すでにリストに含まれていなければ追加
			if (!defaultValuesListModel.contains(signal)) {
				defaultValuesListModel.addElement(signal);
			}
		} else {
			defaultValuesListModel.removeElement(signal);
		}

	}
	/**
	 * 選択が変わったときの処理を実装
	 * @see jp.elvera.ui.analysis.ColumnMediator#selectedColumnChanged()
	 */
	@Override
	public void selectedColumnChanged() {
		// Cleared first, so the empty case and the out-of-memory path both leave later measurement
		// list changes able to trigger rebuilds.
		this.useFilter = false;
		if(selectedDataset == null|| selectedMeasurementList == null){
			// With no dataset or no measurement list, the table is cleared by passing null data
			// and headers.
			tablePanel.changeTableColumn((Object[][])null, (Object[][]) null, null);
			return;
		}
		
		try{
			ISampleGroup[] sampleGroups = selectedDataset.getSampleGroups();
			IParameter[] parameters = selectedDataset.getParameters();
	
			List<ISelectable>  selectedSymbolColumnList = this.headersPanel.getSelectedSymbolColumnList();
			List<ISelectable>  selectedDefaultValuesList = this.headersPanel.getSelectedDefaultValuesList();
			List<ISelectable>  selectedFlagsList = this.headersPanel.getSelectedFlagsList();
			// The choice is saved before the table is built, so the stored columns match what the
			// user checked even if building runs out of memory.
			this.updateSelectedColumns(selectedSymbolColumnList, selectedDefaultValuesList, selectedFlagsList);
			
			String[] headers = getTableColumnNames(sampleGroups, selectedSymbolColumnList, selectedDefaultValuesList, selectedFlagsList);
			// Both data blocks use headers.length as their width, so upper and lower rows line up
			// under the same headers.
			Object[][] upperData = getUpperTableData(sampleGroups, parameters, headers.length, selectedSymbolColumnList, selectedDefaultValuesList, selectedFlagsList);
			Object[][] lowerData = getLowerTableData(sampleGroups, parameters, headers.length, selectedSymbolColumnList, selectedDefaultValuesList, selectedFlagsList);
			// Only the list with this exact ID turns on the filter mode that makes later
			// measurement list changes skip rebuilding.
			if (selectedMeasurementList.getID().equals("All Measurements")) {
				useFilter = true;
			}
			tablePanel.changeTableColumn(upperData, lowerData, headers);
		}catch(OutOfMemoryError e){
			LOGGER.log(Level.WARNING, "selectedColumnChanged error.", e);
			
			OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
					"There is not enough memory to correctly display the table in the Datasheet tab.");
		}
	}
	
	/**
	 * 選択したカラムの情報をデータベースに保存する
	 * @param selectedSymbolColumnList
	 * @param selectedDefaultValuesList
	 * @param selectedFlagsList
	 */
	private void updateSelectedColumns(List<ISelectable> selectedSymbolColumnList,
			List<ISelectable> selectedDefaultValuesList,
			List<ISelectable> selectedFlagsList) {
		// Collects symbol, signal and flag choices in that order, casting symbol and flag entries
		// to SelectableString and signal entries to SelectableSingalEnum, then hands the whole
		// list to the DAO's setData.
		List<DatasheetSelectedColumn> selectedColumnList = new ArrayList<DatasheetSelectedColumn>();
		
		for( ISelectable value : selectedSymbolColumnList){
			selectedColumnList.add(new DatasheetSelectedColumn( ((SelectableString)value).getText(),
					DatasheetSelectedColumn.Type.SELECT_COLUMN));
			LOGGER.finest(((SelectableString)value).getText());
		}
		
		for( ISelectable value : selectedDefaultValuesList){
			selectedColumnList.add(new DatasheetSelectedColumn( ((SelectableSingalEnum)value).toString(), 
					DatasheetSelectedColumn.Type.DEFAULT));
			LOGGER.finest(((SelectableSingalEnum)value).toString());
		}
		for( ISelectable value : selectedFlagsList){
			selectedColumnList.add(new DatasheetSelectedColumn( ((SelectableString)value).getText(), 
					DatasheetSelectedColumn.Type.FLAG));
			LOGGER.finest(((SelectableString)value).getText());
		}
		
		DatasheetSelectedColumnsDao dao = DaoFactory.createDatasheetSelectedColumnsDao();
  		try {
  			dao.open();
  			dao.setData(selectedColumnList);
  		} finally {
  			dao.close();
  		}	
	}
	private String[] getTableColumnNames(        ISampleGroup[] sampleGroups, List<ISelectable> selectedSymbolColumnList,
			List<ISelectable> selectedDefaultValuesList,
			List<ISelectable> selectedFlagsList) {
		
		// Example: symbol column checked, two signals, one flag and three sample groups give (2 +
		// 1) * 3 + 1 = 10, and 12 after the two leading columns are added.
		int headerSize = (selectedDefaultValuesList.size() 
				+ selectedFlagsList.size()) * sampleGroups.length + selectedSymbolColumnList.size();
		// 先頭行は"All Checked"ボタン用のカラムなのでその分と'Measurement'列の+2
		headerSize += 2;
		String[] headers = new String[headerSize];
		headers[0] = " ";
		headers[1] = "";
		int index = 2;
		// The header is the platform's name column, so seriesModel must be set whenever the symbol
		// column is selected.
		if (selectedSymbolColumnList.size() > 0) {
			headers[index++] = seriesModel.getPlatform().getGeneNameColumnName();
		}
		
		// In each group, signal headers come first and flag headers after; both data builders fill
		// cells in this same order, and the header text does not name the group.
		for (int i = 0, n = sampleGroups.length; i < n; i++) {
			for ( ISelectable value : selectedDefaultValuesList) {
				headers[index++] = value.toString();
			}
			
			for ( ISelectable value : selectedFlagsList) {
				headers[index++] = value.toString();
			}
		}		
		
		return headers;	
		
	}
	private Object[][] getUpperTableData(ISampleGroup[] sampleGroups, IParameter[] parameters, 
				int headerSize, List<ISelectable> selectedSymbolColumnList,
				List<ISelectable> selectedDefaultValuesList, List<ISelectable> selectedFlagsList) {
		
		// One row per dataset parameter: column 0 is blank, column 1 holds the parameter name, and
		// a selected symbol column is left as an empty string.
		Object[][] upperData = new Object[parameters.length][headerSize];
		for (int i = 0, n = parameters.length; i < n; i++) {
			upperData[i][0] = " ";
			upperData[i][1] = parameters[i].getName();
		}
		
		int index = 2;
		if (selectedSymbolColumnList.size() > 0) {
			for (int i = 0, n = parameters.length; i < n; i++) {
				upperData[i][index] = "";
			}
			index++;			
		}
		
		List<ISelectable> selectedList = new ArrayList<ISelectable>();
		selectedList.addAll(selectedDefaultValuesList);
		selectedList.addAll(selectedFlagsList);
		// For each group and selected column, every parameter cell lists the distinct values of
		// that parameter across the group's samples, joined by commas in first-seen order. The
		// text does not depend on the column being filled, so all columns of a group repeat it.
		// Example: sample values 10, 20, 10 give "10,20".
		for (int i=0, n= sampleGroups.length; i < n; i++) {
			for(ISelectable value : selectedList){
				
				int parameterCount = parameters.length;

				for (int parameterIndex = 0;parameterIndex < parameterCount; parameterIndex++) {
					LinkedHashSet<String> set = new LinkedHashSet<String>();
					for (ISample sample : sampleGroups[i].getSamples()) {
						// Each sample must return a non-null value for every parameter, because
						// toString is called on it.
						Object o = sample.getValue(parameters[parameterIndex].getSetupParameterID());
						set.add(o.toString());
					}
					
					ArrayList<String> list = new ArrayList<String>(set);
					String tmp = "";
					for (int element = 0, size = list.size(); element < size; element++) {
						tmp += list.get(element);
						if (element != size - 1) {
							tmp += ",";
						}
					}
					upperData[parameterIndex][index] = tmp;
				}
				index++;
			}

		}
		
		return upperData;
		
	}
	
	private Object[][] getLowerTableData(ISampleGroup[] sampleGroups, IParameter[] parameters,
			int headerSize, List<ISelectable> selectedSymbolColumnList,
			List<ISelectable> selectedDefaultValuesList, List<ISelectable> selectedFlagsList) {
		
		// One row per measurement in list order: column 0 starts as an unchecked Boolean and
		// column 1 holds the measurement ID.
		Object[][] lowerData = new Object[selectedMeasurementList.size()][headerSize];
		int i = 0;
		for (IMeasurement measurement : selectedMeasurementList) {
			lowerData[i][0] = Boolean.FALSE;
			lowerData[i][1] = measurement.getID();
			i++;
		}
		
		int columnIndex = 2;
		// One Mean instance serves every cell; evaluate with an offset and a length works only on
		// the given slice and keeps no running total between calls.
		final Mean mean = new Mean();
		if (selectedSymbolColumnList.size() > 0) {
			int row =0;
			// Gene names come from the platform map keyed by measurement ID; a measurement missing
			// from a HashMap-style map gets a null cell.
			Map<String, String> map = seriesModel.getPlatform().getGeneNameMap();
			for (IMeasurement measurement : selectedMeasurementList) {
				lowerData[row][columnIndex] = map.get(measurement.getID());
				row++;
			}
			columnIndex++;
		}
		
		for (int groupIndex= 0, n = sampleGroups.length; groupIndex < n; groupIndex++) {
			// set values
			for(ISelectable value : selectedDefaultValuesList){
				ISample[] samples = 
						sampleGroups[groupIndex].getSamples();
				// Signals come from the series model's map, which must be non-null whenever a
				// signal column is selected.
				ISampleSignalMap sampleDataMap = getSampleDataMap();
				
				int row=0;
				for (IMeasurement measurement : selectedMeasurementList) {
					int sampleSize = samples.length;
					double[] sampleDataElement = new double[sampleSize];
					int length = 0;		
					// Missing signals and NaN values are skipped, so length counts only usable
					// values, which are packed at the front of the array.
					for(int sampleIndex = 0; sampleIndex < sampleSize; sampleIndex++){
						ISignal signalData = sampleDataMap.getSignal(samples[sampleIndex].getID(), measurement.getID());
						if (signalData != null) {
							float signalValue = Float.NaN;
							// The channel is chosen by comparing with the shared constants; if
							// none matches, the value stays NaN and is skipped.
							if(PROCESSEDSIGNAL_VALUE.equals(value)){
								signalValue = signalData.getProcessedSignal();
							}else if(CH1RAWSIGNAL_VALUE.equals(value)){
								signalValue = signalData.getCh1RawSignal();
							}else if(CH1RESERVED_VALUE.equals(value)){
								signalValue = signalData.getCh1Reserved();
							}else if(CH2RAWSIGNAL_VALUE.equals(value)){
								signalValue = signalData.getCh2RawSignal();
							}else if(CH2RESERVED_VALUE.equals(value)){
								signalValue = signalData.getCh2Reserved();
							}

							if(!Float.isNaN(signalValue)){
								sampleDataElement[length] = signalValue;
								length++;
							}
						}
					}
					// 信号値が欠損値のみの場合、結果は欠損値となる
					if (length <= 0) {
						// Example: values 1.0, NaN and 3.0 leave length 2, so the cell is their
						// mean, 2.0; NaN-only input gives NaN, and a single value is stored as it
						// is.
						lowerData[row][columnIndex] = Float.NaN;
					} else 	if (length == 1) {
						lowerData[row][columnIndex] = (float) sampleDataElement[0];
					} else {
						// 欠損値を除いた信号値の平均
						lowerData[row][columnIndex] = (float) mean.evaluate(sampleDataElement, 0, length);
					}
					row++;					
				}	
				columnIndex++;
			}
			// set flag values
			for( ISelectable value : selectedFlagsList){
				int row =0;
				// Flag columns are looked up by their text; a null flag map is treated like a
				// missing flag.
				ISampleFlag flagValues = flagValuesMap == null ? null : flagValuesMap.get(((SelectableString)value).getText());
				if (flagValues == null) {
					// A flag that is not in the current flag map leaves its cells empty.
					columnIndex++;
					continue;
				}
				for(IMeasurement measurement : selectedMeasurementList) {
					Set<Object> valueSet = new HashSet<Object>();
					ISample[] samples = sampleGroups[groupIndex].getSamples();
					// A one-sample group shows its raw flag value, including null; larger groups
					// combine the distinct non-null values of their samples.
					if (samples.length == 1) {
						lowerData[row][columnIndex] = flagValues.getFlagData(samples[0].getID(), measurement.getID());
					} else {
						//同じフラグの場合も重複を避けるため、Setでユニークにする
						for(ISample sample : samples){
							Object flagValue = flagValues.getFlagData(sample.getID(), measurement.getID());
							if (flagValue != null) {
								valueSet.add(flagValue);
							}
						}
						
						// Equal values from several samples count once in the mean, and every
						// value must be a Float for the copy into a Float array to succeed.
						if (flagValues.isNumerical()) {
							lowerData[row][columnIndex] = SubioMath.getMean(valueSet.toArray(new Float[0]));
						} else {
							// Text flags are cast to String, sorted and joined with commas, so
							// {"P", "A"} gives "A,P"; when no sample has a value the cell stays
							// null.
							int size = valueSet.size();
							if (size != 0) {
								List<String> sortList = new ArrayList<String>();
								for (Object values : valueSet) {
									sortList.add((String)values);
								}
								Collections.sort(sortList);
								StringBuilder builder = new StringBuilder();
								for (String values : sortList) {
									builder.append(values);
									builder.append(",");
								}
								// Drops the comma appended after the last value.
								if (builder.length() > 0) {
									builder.deleteCharAt(builder.length() - 1);
								}
								lowerData[row][columnIndex] = builder.toString();
							}
						}
					}
					row++;
				}
				columnIndex++;
			}
		}
		return lowerData;
	}
	
	
	/**
	 * Reads the series model's map, not the sampleDataMap field, so seriesModel must be set.
	 */
	private ISampleSignalMap getSampleDataMap() {
		return seriesModel.getSampleSignalMap();
	}
	
	/**
	 * Display names serve both as header text and as the names saved for DEFAULT columns, so
	 * changing one stops stored choices from matching it.
	 */
	private  enum SignalEnum{ 
		PROCESSEDSIGNAL_VALUE("Processed Signal"),
		CH1RAWSIGNAL_VALUE("Ch1 Raw Signal"),
		CH1RESERVED_VALUE("Ch1 Reserved"),
		CH2RAWSIGNAL_VALUE("Ch2 Raw Signal"),
		CH2RESERVED_VALUE("Ch2 Reserved");
		
		private String name;
		SignalEnum(String name){
			this.name = name;
		}
		public String toString(){
			return name;
		}
		
		public String getName(){
			return this.name;
		}
		
	}
	/**
	 * Wraps a signal with a checked state so it can sit in the chooser list as an ISelectable;
	 * toString gives the signal's display name.
	 */
	private static class SelectableSingalEnum implements ISelectable, Serializable {
		
		private final SignalEnum signalEnum;
		private Boolean value;
		
		SelectableSingalEnum(SignalEnum signalEnum, Boolean value){
			this.signalEnum = signalEnum;
			this.value = value;
		}
		
		SelectableSingalEnum(SignalEnum signalEnum){
			this(signalEnum,false);
		}
		
		public boolean isSelected(){
			return value;
		}
		public void setSelected(boolean value){
			this.value = value;
		}
		
		public String toString(){
			return this.signalEnum.toString();
		}
		
		// JListのデータ変更序のメソッドに利用
		@Override
		public boolean equals(Object o){
			// Two wrappers are equal only when both the display name and the checked state match,
			// so list lookups treat a wrapper with a different checked state as a different
			// element.
			if(!(o instanceof SelectableSingalEnum)){
				return false;
			}
			SelectableSingalEnum s = (SelectableSingalEnum) o;
			if(this.value.equals(s.isSelected()) && this.signalEnum.toString().equals(o.toString())){
				return true;
			}
			return false;
			
		}

	}

	/**
	 * フラグ色等の変化時に値を受け取るリスナー
	 * @param flagValuesMap
	 */
	public void setFlagValuesMap(SampleFlagMapImpl flagValuesMap) {
		LOGGER.finest("setFlagValuesMap in");
		this.flagValuesMap = flagValuesMap;
		// The flag list is refreshed before the rebuild, so the table only offers flags present in
		// the new map.
		this.setFlagsColumns();
		this.selectedColumnChanged();
	}
	
	/**
	 * プラットホームの値を受け取るリスナー
	 * @param geneNameMap
	 */
	public void setGeneNameMap(Map<String,String> geneNameMap) {
		// The map argument is not stored; the call refreshes the symbol column name from the
		// series platform and rebuilds.
		this.setSymbolNameColumn(false);
		this.selectedColumnChanged();
	}
	
	/**
	 * 測定リストの値を受け取るリスナー
	 * @param selectedMeasurementList
	 */
	public void setSelectedMeasurementList(DefaultMeasurementList selectedMeasurementList) {
		LOGGER.finest("setSelectedMeasurementList in");

		this.selectedMeasurementList = selectedMeasurementList;
		// The filter always receives the new list; the table itself is rebuilt only outside the
		// filter mode set by the "All Measurements" list.
		tablePanel.setFilterMeasurementList(selectedMeasurementList);
		if(!useFilter){
			this.selectedColumnChanged();
		}
	}
	
	/**
	 * データセットの値を受け取るリスナー
	 * @param selectedDataset
	 */
	public void setSelectedDataset(DatasetImpl selectedDataset) {
		LOGGER.finest("setSelectedDataset in");

		this.selectedDataset = selectedDataset;
		// The table panel gets the dataset before the rebuild, and the rebuild clears the table if
		// the measurement list is still null.
		tablePanel.setDataset(selectedDataset);
		this.selectedColumnChanged();
		if(headersPanel.getHeight() > 0){
			headersPanel.getDefaltValuePanel().resetSize();
			headersPanel.getFlagsPanel().resetSize();
			headersPanel.getSymbolColumnPanel().resetSize();
		}
	}
	
	/**
	 * サンプルシグナルマップの値を受け取るリスナー
	 * @param sampleDataMap
	 */
	public void setSampleDataMap(ISampleSignalMap sampleDataMap) {
		this.sampleDataMap= sampleDataMap;
		// Updates which signal columns are offered, then rebuilds with them.
		this.setSignalColumns();
		this.selectedColumnChanged();
	}
	
	/**
	 * シリーズモデルの値を受け取るリスナー
	 * @param seriesModel
	 */
	public void setSeriesModel(SeriesImpl seriesModel) {
		this.seriesModel = seriesModel;
		// A new series always ends filter mode, so the next measurement list triggers a rebuild.
		this.useFilter = false;
		if (seriesModel != null) {
			MeasurementSelectionModel mlModel = seriesModel.getMeasurementSelectionModel();
			tablePanel.setMlModel(mlModel);
			
			// Restoring again now that seriesModel is set lets a stored SELECT_COLUMN entry add
			// the symbol column, and setSymbolNameColumn then renames it for this platform.
			this.restoreCheckStatus();
			setSymbolNameColumn(false);
		} else {
			// With no series, every bound value is dropped: setSignalColumns returns early on the
			// null map, the flag list is emptied, the symbol list stays unchanged, and the rebuild
			// clears the table.
			this.selectedDataset = null;
			this.tablePanel.setDataset(null);
			this.tablePanel.setMlModel(null);
			this.selectedMeasurementList = null;
			sampleDataMap = null;
			flagValuesMap = null;
			this.setSignalColumns();
			this.setFlagsColumns();
			this.setSymbolNameColumn(false);
			this.selectedColumnChanged();
		}

	}

	
	/**
	 * メインメソッド
	 */
	public static void main(String[] args) {
		// Standalone preview that applies the system look and feel, gives every UI font the menu
		// font's family while keeping its own style and size, and shows the panel in a small
		// frame.
		try {
			// システムのLook&Feelを適用
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {
			// If the look and feel cannot be set, the error is printed and the default look and
			// feel stays.
			e.printStackTrace();
		}
		Font menuFont = UIManager.getFont("Menu.font");
		
		// すべてのフォントをメニューフォントの書体に揃える
		for (Enumeration<Object> enumeration = UIManager.getDefaults().keys(); enumeration.hasMoreElements(); ) {
			Object key = enumeration.nextElement();
			Object value =  UIManager.get(key);
			if (value instanceof Font) {
				Font base = (Font)value;
				UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
			}
		}

		JFrame frame = new JFrame("Datasheet Tab");
		DatasheetTabPanel datasheetPanel = new DatasheetTabPanel();

		Container contentPane = frame.getContentPane();
		 contentPane.add(datasheetPanel);

		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

		frame.setSize(200, 300);
		frame.setVisible(true);
	}

}
