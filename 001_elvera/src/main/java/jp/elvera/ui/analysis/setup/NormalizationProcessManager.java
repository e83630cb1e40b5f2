/*
 * Holds the normalization processes offered for one-color and two-color data: seven built-in
 * defaults made in the constructor plus user processes read from the database. The color field
 * picks which pair of lists the no-argument getter, the user-list getter, add and update use; any
 * value other than 1 means the two-color lists. Add and update change the in-memory user list
 * first, then write through a DAO, then notify the registered listeners in order. The enum
 * constant is built on first use, so the database read happens at that point.
 */
package jp.elvera.ui.analysis.setup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NormalizationProcessDao;

/**
 * Manager of NormalizationProcess as Enum Singleton Pattern.
 * 
 */
public enum NormalizationProcessManager {

	INSTANCE();

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(NormalizationProcessManager.class.getName());

	/**
	 * Built-in processes, filled once in setProcessLists and not changed afterwards by this enum.
	 */
	private List<NormalizationProcess> default1ColorList;
	private List<NormalizationProcess> default2ColorList;
	/**
	 * getUserNormalizationProcessList hands out this live list, so a caller that edits a copy, as
	 * SaveProcessDialog does, must pass it back through updateNormalizationProcessList.
	 */
	private List<NormalizationProcess> user1ColorList;
	private List<NormalizationProcess> user2ColorList;
	private List<NormalizationProcessListener> listenerList;
	/**
	 * Current color, 1 by default; callers set it before using the color-dependent methods.
	 */
	private int color;

	/**
	 * Default process 1
	 */
	private NormalizationProcess profiling;
	/**
	 * Default process 2
	 */
	private NormalizationProcess compareToControl;
	/**
	 * Default process 3
	 */
	private NormalizationProcess directComparison;
	/**
	 * Default process 4
	 */
	private NormalizationProcess processForLog2Data;
	/**
	 * Default process 5
	 */
	private NormalizationProcess lowessNormalization;
	/**
	 * Default process 6
	 */
	private NormalizationProcess commonReferenceDesign;
	/**
	 * Default process 7
	 */
	private NormalizationProcess noNormalization;

	/**
	 * Create a NormalizationProcessManager instance.
	 * 
	 */
	NormalizationProcessManager() {
		default1ColorList = new ArrayList<NormalizationProcess>();
		default2ColorList = new ArrayList<NormalizationProcess>();
		user1ColorList = new ArrayList<NormalizationProcess>();
		user2ColorList = new ArrayList<NormalizationProcess>();
		listenerList = new ArrayList<NormalizationProcessListener>();
		color = 1;
		this.setProcessLists();
	}

	/**
	 * Builds a new list with the defaults first, then the user processes. For example, color 1
	 * gives Profiling*, Compare to Control*, Process for Log2 Data*, No Normalization*, then the
	 * user's one-color processes. Editing the result does not change the manager.
	 */
	public List<NormalizationProcess> getNormalizationProcessList(int color) {
		List<NormalizationProcess> list = new ArrayList<NormalizationProcess>();
		if(color == 1){
			list.addAll(default1ColorList);
			list.addAll(user1ColorList);
		}else{
			list.addAll(default2ColorList);
			list.addAll(user2ColorList);
		}
		return list;
	}

	public List<NormalizationProcess> getNormalizationProcessList() {
		return this.getNormalizationProcessList(color);
	}

	List<NormalizationProcess> getUserNormalizationProcessList() {
		if(color == 1) {
			return user1ColorList;
		}else{
			return user2ColorList;
		}
	}

	/**
	 * The process is appended in memory before the insert. If the DAO throws, the process stays in
	 * the list, close still runs, and the listeners are not notified.
	 */
	void addNormalizationProcess(NormalizationProcess process){
		if(color == 1){
			user1ColorList.add(process);
		}else{
			user2ColorList.add(process);
		}
		
		NormalizationProcessDao dao = DaoFactory.createNormalizationProcessDao();
		try {
			dao.open();
			dao.insertNormalizationProcess(process);
		} finally {
			dao.close();
		}
		noticeListeners();
	}

	/**
	 * Replaces the whole user list for the current color with the given list in its given order,
	 * then passes that list and the color to the DAO before notifying the listeners.
	 */
	void updateNormalizationProcessList(List<NormalizationProcess> list) {
		if(color == 1) {
			user1ColorList.clear();
			user1ColorList.addAll(list);
		}else{
			user2ColorList.clear();
			user2ColorList.addAll(list);
		}

		NormalizationProcessDao dao = DaoFactory.createNormalizationProcessDao();
		try {
			dao.open();
			dao.updateNormalizationProcess(list, this.getColor());
		} finally {
			dao.close();
		}
		noticeListeners();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void addNormalizationProcessListener(NormalizationProcessListener l){
		listenerList.add(l);
	}

	/**
	 * Listeners run synchronously on the caller's thread in registration order, and none are ever
	 * removed.
	 */
	private void noticeListeners(){
		for (NormalizationProcessListener l : listenerList) {
			l.porcessChanged();
		}
	}

	private void setProcessLists(){
		// Built-in names end in an asterisk. Each step is added as a parameter by name with a null
		// second argument, in the order the steps are listed.
		profiling = new NormalizationProcess(null, "Profiling*", 1);
		default1ColorList.add(profiling);
		profiling.getParameterList().add(new NormalizeParameter("Global Normalization", null));
		profiling.getParameterList().add(new NormalizeParameter("Low Signal Cutoff", null));
		profiling.getParameterList().add(new NormalizeParameter("Log Transformation", null));
		profiling.getParameterList().add(new NormalizeParameter("Centering", null));

		compareToControl = new NormalizationProcess(null, "Compare to Control*", 1);
		default1ColorList.add(compareToControl);
		compareToControl.getParameterList().add(new NormalizeParameter("Global Normalization", null));
		compareToControl.getParameterList().add(new NormalizeParameter("Low Signal Cutoff", null));
		compareToControl.getParameterList().add(new NormalizeParameter("Log Transformation", null));
		compareToControl.getParameterList().add(new NormalizeParameter("Ratio to Control Samples", null));

		processForLog2Data = new NormalizationProcess(null, "Process for Log2 Data*", 1);
		default1ColorList.add(processForLog2Data);
		processForLog2Data.getParameterList().add(new NormalizeParameter("Import Log Ratio Data", null));
		processForLog2Data.getParameterList().add(new NormalizeParameter("Centering", null));


		directComparison = new NormalizationProcess(null, "Direct Comparison*", 2);
		default2ColorList.add(directComparison);
		directComparison.getParameterList().add(new NormalizeParameter("Low Signal Cutoff 2 Color", null));
		directComparison.getParameterList().add(new NormalizeParameter("Ratio (Ch1/Ch2)", null));
		directComparison.getParameterList().add(new NormalizeParameter("Log Transformation", null));

		lowessNormalization = new NormalizationProcess(null, "LOWESS Normalization*", 2);
		default2ColorList.add(lowessNormalization);
		lowessNormalization.getParameterList().add(new NormalizeParameter("Low Signal Cutoff 2 Color", null));
		lowessNormalization.getParameterList().add(new NormalizeParameter("LOWESS (Ch1/Ch2)", null));
		lowessNormalization.getParameterList().add(new NormalizeParameter("Log Transformation", null));

		commonReferenceDesign = new NormalizationProcess(null, "Common Reference Design*", 2);
		default2ColorList.add(commonReferenceDesign);
		commonReferenceDesign.getParameterList().add(new NormalizeParameter("Low Signal Cutoff 2 Color", null));
		commonReferenceDesign.getParameterList().add(new NormalizeParameter("Ratio (Ch1/Ch2)", null));
		commonReferenceDesign.getParameterList().add(new NormalizeParameter("Log Transformation", null));
		commonReferenceDesign.getParameterList().add(new NormalizeParameter("Centering", null));

		// Has color 0 and is added to both default lists, so No Normalization is offered whichever
		// color is current.
		noNormalization = new NormalizationProcess(null, "No Normalization*", 0);
		default1ColorList.add(noNormalization);
		default2ColorList.add(noNormalization);
		

		NormalizationProcessDao dao = DaoFactory.createNormalizationProcessDao();
		List<NormalizationProcess> processList = null;
		try {
			dao.open();
			processList = dao.selectNormalizationProcess();
		} finally {
			dao.close();
		}

		// Stored processes of color 1 go to the one-color list, and every other stored color,
		// including 0, goes to the two-color list. A null or empty result leaves both user lists
		// empty.
		if (processList != null && processList.size() != 0) {
			for(NormalizationProcess process : processList){
				if(process.getColor() == 1){
					user1ColorList.add(process);
				}else{
					user2ColorList.add(process);
				}
			}
		}
	}

	public NormalizationProcess getCompareToControl() {
		return compareToControl;
	}

	public NormalizationProcess getDirectComparison() {
		return directComparison;
	}

	public NormalizationProcess getLowessNormalization() {
		return lowessNormalization;
	}

	public NormalizationProcess getCommonReferenceDesign() {
		return commonReferenceDesign;
	}

	public NormalizationProcess getNoNormalization() {
		return noNormalization;
	}
}
