package jp.elvera.framework;

/**
 * ID付きインターフェース
 */
public interface IIdentified {
	/**
	 * IDプロパティの名称
	 */
	final static String ID_PROPERTY = "ID";
	
	/** 
	 * IDを取得する
	 * @return ID
	 */
	String getID();
}
