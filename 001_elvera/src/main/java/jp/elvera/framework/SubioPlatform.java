/*
 * Starts the application as a single eagerly created instance that builds its managers and main
 * window in a fixed order. Before startup, callers may replace each implementation class through
 * the class setters and register load-state listeners. startup creates each object reflectively
 * through its public no-argument constructor and fires a LoadStateEvent after every step. It then
 * sets proxy system properties, marks the platform initialized and fires LOADED. After that, the
 * class setters and addLoadStateListener throw IllegalStateException. main only schedules the
 * launcher on the Swing event thread.
 */
package jp.elvera.framework;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import jp.elvera.framework.event.LoadStateEvent;
import jp.elvera.framework.event.LoadStateEvent.StateValue;
import jp.elvera.framework.event.LoadStateListener;
import jp.elvera.framework.license.PluginReader;
import jp.elvera.framework.model.DefaultBiologicalTableManager;
import jp.elvera.framework.model.DefaultSeriesManager;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.RegionManagerImpl;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.framework.preference.DefaultPreferenceManager;
import jp.elvera.framework.preference.IPreferenceManager;
import jp.elvera.framework.ui.ComponentMap;

/**
 * このアプリケーションのエントリクラス
 */
public final class SubioPlatform extends PropertyChangeObservable {

	private static final Logger LOGGER = Logger.getLogger(SubioPlatform.class.getName());
	//
	//プロパティ
	//
	/// メインフレームクラスのIDプロパティ名
	public static final String MAIN_FRAME_CLASS_PROPERTY = "mainFrameClass";
	/// シリーズマネージャのIDプロパティ名
	public static final String SERIES_MANAGER_CLASS_PROPERTY = "seriesManagerClass";
	/// プラグインマネージャクラスのIDプロパティ名
	public static final String PLUGIN_MANAGER_CLASS_PROPERTY = "pluginManagerClass";
	/// 生物学的テーブルマネージャクラスのIDプロパティ名
	public static final String BIOLOGICAL_TABLE_MANAGER_CLASS_PROPERTY = "biologicalTableManagerClass";
	/// プリファレンスマネージャクラスのプロパティ名
	public static final String PREFERENCE_MANAGER_CLASS_PROPERTY = "preferenceManagerClass";
	//
	//シングルトン
	//
	private static final SubioPlatform INSTANCE = new SubioPlatform();
	//
	//フラグ
	//
	/// 初期化済みのフラグ
	private boolean initialized = false;
	//
	//クラスプロパティ
	//
	/// フレームクラス
	private Class mainFrameClass = JFrame.class;
	/// シリーズマネージャのクラス
	private Class seriesManagerClass = DefaultSeriesManager.class;
	/// プラグインマネージャのクラス
	private Class pluginManagerClass = DefaultPluginManager.class;
	/// 生物学的テーブルマネージャのクラス
	private Class biologicalTableManagerClass = DefaultBiologicalTableManager.class;
	/// プリファレンスマネージャのクラス
	private Class preferenceManagerClass = DefaultPreferenceManager.class;
	//
	//インスタンスプロパティ
	//
	/// メインフレーム
	private JFrame mainFrame;
	/// シリーズマネージャ
	private ISeriesManager seriesManager;
	/// プラグインマネージャ
	private IPluginManager pluginManager;
	/// 生物学的テーブルマネージャ
	private IBiologicalTableManager biologicalTableManager;
	/// プリファレンスマネージャ
	private IPreferenceManager preferenceManager;
	/// コンポーネントマップ
	private final ComponentMap componentMap;
	/// リスナーリスト
	private final EventListenerList listenerList = new EventListenerList();
	
	/**
	 * These fixed addresses are only passed to the default ProxySelector, to find which proxy the
	 * system would use for each scheme.
	 */
	private static final String HTTP_URL = "http://www.vendor.example";
	private static final String HTTPS_URL = "https://www.vendor.example";
	
	/**
	 * コンストラクタ
	 */
	private SubioPlatform() {
		componentMap = new ComponentMap();
	}

	/**
	 * プラットフォームが起動して、各マネージャを読み込む
	 */
	public void startup() {
		//開始イベントの発火
		fireLoadStateEvent(new LoadStateEvent(this, StateValue.STARTED));
		//各種マネージャの読み込み
		initPluginManager();
		// The plugin manager is built first and the main frame last. Listeners see the events in
		// that same order. The getters return null for any object whose step has not yet run.
		initPreferenceManager();
		initBiologicalTableManager();
		initSeriesManager();
		initMainFrame();
		//プラグインの読み込み
		loadPlugins();
		//プロキシの設定
		setProxyProperties();
		//初期化済みのフラグを立てる
		initialized = true;
		//終了イベントの発火
		fireLoadStateEvent(new LoadStateEvent(this, StateValue.LOADED));
	}
	
	/**
	 * Setting java.net.useSystemProxies asks the platform proxy selector to consult
	 * operating-system proxy settings before the two lookups below.
	 */
	private void setProxyProperties() {
		System.setProperty("java.net.useSystemProxies", "true");
		setProxy(ProxyProtocol.HTTP);
		setProxy(ProxyProtocol.HTTPS);
		//プロキシの設定が完了したイベントの発火
		fireLoadStateEvent(new LoadStateEvent(this, StateValue.PROXY_PROPERTIES_SET));
	}
	
	private void setProxy(ProxyProtocol prot) {
		URI uri = null;
		String url = null;
		String httpStr = null;
		// Any protocol other than HTTP is treated as HTTPS, and the scheme string also becomes the
		// prefix of the system property names.
		if(prot == ProxyProtocol.HTTP) {
			url = HTTP_URL;
			httpStr = "http";
		} else {
			url = HTTPS_URL;
			httpStr = "https";
		}
		try {
			// If the address cannot be parsed, the failure is logged and no proxy property is set
			// for this scheme.
			uri = new URI(url);
		} catch (URISyntaxException e) {
			LOGGER.log(Level.INFO, "", e);
			return;
		}
		ProxySelector ps = ProxySelector.getDefault();
		List<java.net.Proxy> proxies = ps.select(uri);
		if (proxies != null && proxies.size() > 0) {
			// Proxyの候補が複数ある場合は最初のものを使う
			java.net.Proxy proxy = proxies.get(0);
			// A DIRECT entry such as Proxy.NO_PROXY has a null address, which leads to the "No
			// Proxy" branch.
			InetSocketAddress addr = (InetSocketAddress)proxy.address();
			if (addr != null) {
				// Example: for HTTPS with a proxy at host h and port 8080, this sets
				// https.proxySet=true, https.proxyHost=h and https.proxyPort=8080.
				System.setProperty(httpStr + ".proxySet", "true");
				System.setProperty(httpStr + ".proxyHost", addr.getHostName());
				System.setProperty(httpStr + ".proxyPort", String.valueOf(addr.getPort()));
				LOGGER.info(httpStr + ".proxyHost=" + addr.getHostName());
				LOGGER.info(httpStr + ".proxyPort=" + addr.getPort());
			} else {
				LOGGER.info("No Proxy");
			}
		}
	}

	/**
	 * プリファレンスマネージャを初期化する
	 */
	private void initPreferenceManager() {
		// All five init methods share this pattern. An instantiation failure is wrapped in
		// IllegalStateException, logged as SEVERE and rethrown. That aborts startup before the
		// success event fires and leaves initialized false.
		String message = "Failed to instanciate " + preferenceManagerClass.getName();
		RuntimeException exc = null;
		try {
			preferenceManager = (IPreferenceManager)preferenceManagerClass.newInstance();
		} catch (InstantiationException ex) {
			exc = new IllegalStateException(message, ex);
		} catch (IllegalAccessException ex) {
			exc = new IllegalStateException(message, ex);
		}
		if (exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//プリファレンスマネージャ読み込み終了イベント
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.PREFERENCE_MANAGER_LOADED));
	}
	
	/**
	 * プラグインマネージャーを初期化する
	 */
	private void initPluginManager() {
		String message = "Failed to instanciate " + pluginManagerClass.getName();
		RuntimeException exc = null;
		try {
			pluginManager = (IPluginManager) pluginManagerClass.newInstance();
			// Plugins are registered before PLUGIN_MANAGER_LOADED fires. The plug-in reader fills a
			// DefaultPluginManager; any other IPluginManager holds its own plug-ins.
			if (pluginManager instanceof DefaultPluginManager) {
				new PluginReader().registPlugins((DefaultPluginManager)pluginManager);
			}
		} catch (InstantiationException ex) {
			exc = new IllegalStateException(message, ex);
		} catch (IllegalAccessException ex) {
			exc = new IllegalStateException(message, ex);
		}
		if (exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//プラグインマネージャ読み込み終了イベント
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.PLUGIN_MANAGER_LOADED));
	}
	
	/**
	 * 生物学的テーブルマネージャを初期化する
	 */
	private void initBiologicalTableManager() {
		String message = "Failed to instanciate " + biologicalTableManagerClass.getName();
		RuntimeException exc = null;
		try {
			biologicalTableManager = (IBiologicalTableManager)biologicalTableManagerClass.newInstance();
		} catch (InstantiationException ex) {
			exc = new IllegalStateException(message, ex);
		} catch (IllegalAccessException ex) {
			exc = new IllegalStateException(message, ex);
		}
		if (exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//生物学的テーブルマネージャ読み込み終了イベント
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.BIOLOGICAL_TABLE_MANAGER_LOADED));
	}
	
	/**
	 * シリーズマネージャを初期化する
	 */
	private void initSeriesManager() {
		String message = "Failed to instanciate " + seriesManagerClass.getName();
		RuntimeException exc = null;
		try {
			seriesManager = (ISeriesManager)seriesManagerClass.newInstance();
		} catch (InstantiationException ex) {
			exc = new IllegalStateException(message, ex);
		} catch (IllegalAccessException ex) {
			exc = new IllegalStateException(message, ex);
		}
		if (exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//シリーズマネージャ読み込み終了イベント
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.SERIES_MANAGER_LOADED));
	}
	
	/**
	 * メインフレームを初期化する
	 */
	private void initMainFrame() {
		String message = "Failed to instanciate " + mainFrameClass.getName();
		RuntimeException exc = null;
		try {
			mainFrame = (JFrame)mainFrameClass.newInstance();
		} catch (InstantiationException ex) {
			exc = new IllegalStateException(message, ex);
		} catch (IllegalAccessException ex) {
			exc = new IllegalStateException(message, ex);
		}
		if (exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		// メインフレーム読み込み終了イベント
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.MAIN_FRAME_LOADED));
	}
	
	/**
	 * プラグイン読み込み終了イベントを発火する
	 */
	private void loadPlugins() {
		// No loading happens in this step; it only fires the PLUGIN_LOADED stage.
		fireLoadStateEvent(new LoadStateEvent(this, 
				LoadStateEvent.StateValue.PLUGIN_LOADED));
	}
	
	/**
	 * ロードされたメインフレームを返す
	 * @return メインフレーム
	 */
	public JFrame getMainFrame() {
		return mainFrame;
	}
	/**
	 * ロードされるメインフレームクラスを設定する
	 * @param cls メインフレームクラス
	 */
	public void setMainFrameClass(Class cls) {
		RuntimeException exc = null;
		//初期化前ではない場合
		if(this.initialized == true) {
			exc = new IllegalStateException("Already initialized.");
		}
		if(cls == null) {
			exc = new IllegalArgumentException("cls is null");
		}
		//JFrameのサブクラスでない場合
		if(cls != null && !JFrame.class.isAssignableFrom(cls)) {
			exc = new IllegalArgumentException("cls is not implement class of JFrame");
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//パブリックデフォルトコンストラクタを持たない場合
		try {
			// Requires a public no-argument constructor, because startup creates the class with
			// newInstance.
			cls.getConstructor();
		} catch (SecurityException ex) {
			exc = new IllegalArgumentException("Invalid JFrame class", ex);
		} catch (NoSuchMethodException ex) {
			exc = new IllegalArgumentException("Specifies ISeriesManager class" +
					" is not valid. The default constructor not found.", ex);
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		Class oldValue = this.mainFrameClass;
		this.mainFrameClass = cls;
		// The old and new class objects are announced as a property change under the matching
		// constant name. The same holds for the other class setters.
		firePropertyChange(MAIN_FRAME_CLASS_PROPERTY, oldValue, cls);
	}
	/**
	 * ロードされたシリーズマネージャを返す
	 * @return シリーズマネージャ
	 */
	public ISeriesManager getSeriesManager() {
		return seriesManager;
	}
	/**
	 * ロードされるシリーズマネージャを設定する
	 * @param cls シリーズマネージャクラス
	 */
	public void setSeriesManagerClass(Class cls) {
		RuntimeException exc = null;
		//既に初期化済みの場合
		if(initialized == true) {
			exc = new IllegalStateException("Already initialized");
		}
		if(cls == null) {
			exc = new IllegalArgumentException("cls is null");
		}
		// isAssignableFrom accepts the interface itself and any class or interface that implements
		// or extends it.
		if(cls != null && !ISeriesManager.class.isAssignableFrom(cls)) {
			exc = new IllegalArgumentException("cls is not implement class of ISeriesManager");
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//パブリックデフォルトコンストラクタを持たない場合
		try {
			cls.getConstructor();
		} catch (SecurityException ex) {
			exc = new IllegalArgumentException("Invalid ISeriesManager class", ex);
		} catch (NoSuchMethodException ex) {
			exc = new IllegalArgumentException("Specifies ISeriesManager class" +
					" is not valid. The default constructor not found.", ex);
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		Class oldValue = this.seriesManagerClass;
		this.seriesManagerClass = cls;
		firePropertyChange(SERIES_MANAGER_CLASS_PROPERTY, oldValue, cls);
	}
	/**
	 * ロードされたプラグインマネージャを返す
	 * @return プラグインマネージャ
	 */
	public IPluginManager getPluginManager() {
		return pluginManager;
	}
	/**
	 * ロードされるプラグインマネージャを設定する
	 * @param cls プラグインマネージャクラス
	 */
	public void setPluginManagerClass(Class cls) {
		RuntimeException exc = null;
		//既に初期化済みの場合
		if(initialized == true) {
			exc = new IllegalStateException("Already initialized.");
		}
		if(cls == null) {
			exc = new IllegalArgumentException("cls is null");
		}
		if(cls != null && !IPluginManager.class.isAssignableFrom(cls)) {
			exc = new IllegalArgumentException("cls is not implement class of IPluginManager");
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//パブリックデフォルトコンストラクタを持たない場合
		try {
			cls.getConstructor();
		} catch (SecurityException ex) {
			exc = new IllegalArgumentException("Invalid IPluginManager class", ex);
		} catch (NoSuchMethodException ex) {
			exc = new IllegalArgumentException("Specifies IPluginManager class" +
					" is not valid. The default constructor not found.", ex);
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		Class oldValue = this.pluginManagerClass;
		this.pluginManagerClass = cls;
		firePropertyChange(PLUGIN_MANAGER_CLASS_PROPERTY, oldValue, cls);
	}
	
	/**
	 * リージョンマネージャを返す
	 * @return リージョンマネージャ
	 */
	public IRegionManager getRegionManager() {
		// Unlike the other managers, this one is not created by startup but fetched from
		// RegionManagerImpl on each call.
		return RegionManagerImpl.getInstance();
	}
	
	/**
	 * 生物学的テーブルマネージャを返す
	 * @return 生物学的テーブルマネージャ
	 */
	public IBiologicalTableManager getBiologicalTableManager() {
		return biologicalTableManager;
	}
	/**
	 * 生物学的テーブルマネージャのクラスを設定する。
	 * @param cls 生物学的テーブルマネージャクラス
	 */
	public void setBiologicalTableManagerClass(Class cls) {
		RuntimeException exc = null;
		//既に初期化済みの場合
		if(initialized == true) {
			exc = new IllegalStateException("Already initialized.");
		}
		if(cls == null) {
			exc = new IllegalArgumentException("cls is null");
		}
		if(cls != null && !IBiologicalTableManager.class.isAssignableFrom(cls)) {
			exc = new IllegalArgumentException("cls is not implement class of IBiologicalTableManager");
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//パブリックデフォルトコンストラクタを持たない場合
		try {
			cls.getConstructor();
		} catch (SecurityException ex) {
			exc = new IllegalArgumentException("Invalid IBiologicalTableManager class", ex);
		} catch (NoSuchMethodException ex) {
			exc = new IllegalArgumentException("Specified IBiologicalTableManager class" +
					" is not valid. The default constructor not found.", ex);
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		Class oldValue = this.biologicalTableManagerClass;
		biologicalTableManagerClass = cls;
		firePropertyChange(BIOLOGICAL_TABLE_MANAGER_CLASS_PROPERTY, oldValue, cls);
	}
	/**
	 * プリファレンスマネージャを返す
	 * @return プリファレンスマネージャ
	 */
	public IPreferenceManager getPreferenceManager() {
		return preferenceManager;
	}
	/**
	 * プリファレンスマネージャクラスを設定する
	 * @param cls プリファレンスマネージャクラス
	 */
	public void setPreferenceManagerClass(Class cls) {
		RuntimeException exc = null;
		//既に初期化済みの場合
		if(initialized == true) {
			exc = new IllegalStateException("Already initialized");
		}
		if(cls == null) {
			exc = new IllegalArgumentException("cls is null");
		}
		if(cls != null && !IPreferenceManager.class.isAssignableFrom(cls)) {
			exc = new IllegalArgumentException("cls is not implement class of IPreferenceManager");
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		//パブリックデフォルトコンストラクタを持たない場合
		try {
			cls.getConstructor();
		} catch (SecurityException ex) {
			exc = new IllegalArgumentException("Invalid IPreferenceManager class", ex);
		} catch (NoSuchMethodException ex) {
			exc = new IllegalArgumentException("Specifies IPreferenceManager class" +
					" is not valid. The default constructor not found.", ex);
		}
		if(exc != null) {
			LOGGER.log(Level.SEVERE, exc.getMessage(), exc);
			throw exc;
		}
		Class oldValue = this.preferenceManagerClass;
		this.preferenceManagerClass = cls;
		firePropertyChange(PREFERENCE_MANAGER_CLASS_PROPERTY, oldValue, cls);
	}

	/**
	 * コンポーネントマップを返す
	 * @return コンポーネントマップ
	 */
	public ComponentMap getComponentMap() {
		return componentMap;
	}
	
	/**
	 * ロード状態リスナーを追加する
	 * @param listener リスナー
	 */
	public void addLoadStateListener(LoadStateListener listener) {
		// Listeners must be registered before startup finishes. Events fired during startup reach
		// only those already added.
		if(initialized == true) {
			throw new java.lang.IllegalStateException("Already initialized");
		}
		listenerList.add(LoadStateListener.class, listener);				
	}
	/**
	 * ロード状態リスナーを削除する
	 * @param listener リスナー
	 */
	public void removeLoadStateListener(LoadStateListener listener) {
		listenerList.remove(LoadStateListener.class, listener);		
	}
	/**
	 * ロード状態イベントを登録済みのリスナーに通知する
	 */
	private void fireLoadStateEvent(LoadStateEvent e) {
		// getListenerList returns alternating class and listener entries, so stepping by 2 from
		// the end visits each pair and notifies listeners in reverse order of registration.
		Object[] listeners = listenerList.getListenerList();
		LoadStateEvent event = null;
		for (int i = listeners.length - 2; 0 <= i; i -= 2) {	
			if (listeners[i] == LoadStateListener.class) {
				// A copy of the event is made at most once and shared by all listeners. When no
				// LoadStateListener is registered, no copy is made.
				if(event == null) {
					event = new LoadStateEvent(e.getSource(), e.getState());
				}
				((LoadStateListener) listeners[i + 1]).stateChanged(event);
			}
		}	
	}
	
	/**
	 * プラットフォームが初期化済みかどうかを返す
	 * @return 初期化済みの場合はtrue、それ以外はfalse
	 */
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * このシングルトンのインスタンスを返す
	 * @return インスタンス
	 */
	public static SubioPlatform getInstance() {
		return INSTANCE;
	}
	
	/**
	 * メインメソッド。
	 * このアプリケーションのエントリポイント。
	 */
	public static void main(String[] args) {
		// Runs PlatformLauncher on the Swing event dispatch thread, not on the thread that called
		// main.
		SwingUtilities.invokeLater(new PlatformLauncher());
	}
}
