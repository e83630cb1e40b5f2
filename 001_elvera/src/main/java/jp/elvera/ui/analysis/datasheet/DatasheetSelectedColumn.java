package jp.elvera.ui.analysis.datasheet;

/**
 * このクラスは、チェックされたデータシートの列を識別する情報を保持し、他のクラスのメソッドのパラメータとして使用されます。<br>
 * このクラスにて表現可能な選択された列の種類は以下のとおりです。<br>
 * <ul>
 *   <li>デフォルト値</li>
 *   <li>フラグ</li>
 *   <li>シンボルカラム</li>
 * </ul>
 *
 */
public class DatasheetSelectedColumn {
	/**
	 * 列の名前です。
	 */
	private final String name;
		
	/**
	 * 列の種類です。
	 */
	private Type type;
	
	/**
	 * 指定された名前とタイプでDatasheetSelectedColumnを構築します。
	 * @param name 名前
	 * @param type タイプ
	 */
	public DatasheetSelectedColumn(String name, Type type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * 指定された名前とタイプでDatasheetSelectedColumnを構築します。
	 * @param name 名前
	 * @param type タイプの序数。該当しない値はDEFAULTとして扱います。
	 */
	public DatasheetSelectedColumn(String name, int type) {		
		this.name = name;		
		this.type = getTypeEnumValue(type);
	}
	
	/**
	 * 名前を返却します。
	 * @return 名前
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * タイプを返却します。
	 * @return タイプ
	 */
	public Type getType() {
		return type;	
	}
	
	/**
	 * Maps an ordinal back to Type. For example 1 gives FLAG, while negative or unknown values
	 * such as 5 give DEFAULT.
	 */
	private Type getTypeEnumValue(int type) {
		if (type == Type.DEFAULT.ordinal()) {
			return Type.DEFAULT;
		} else if(type == Type.FLAG.ordinal()) {
			return Type.FLAG;
		} else if(type == Type.SELECT_COLUMN.ordinal()) {
			return Type.SELECT_COLUMN;
		} else {
			return Type.DEFAULT;
		}
	}

	/**
	 * The int constructor relies on these ordinals 0, 1 and 2. Reordering or adding constants
	 * changes its mapping.
	 */
	public enum Type {
		DEFAULT,
		FLAG,
		SELECT_COLUMN;
	}
}
