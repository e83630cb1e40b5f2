package jp.elvera.ui.component;

/**
 * 他organismへの割り当て機能。
 * copy, move, rename.
 *
 */
public interface AssignToOtherOrganism {
	/**
	 * Move operation.
	 */
	void updateOrganism(String organismID);

	/**
	 * @return true if the specified ID name already exists in the organism which ID is arg.
	 */
	boolean sameNameExists(String organismID);

	/**
	 * Called from makeUniqueName
	 */
	String getName();
	/**
	 * Shown in user messages through toString.
	 */
	Type getType();

	/**
	 * Copy operation.
	 */
	void copyTo(String organismID);

	/**
	 * true if this instance can copy.
	 */
	boolean isCopyable();

	/**
	 * called from makeUniqueName
	 */
	void setName(String newName);

	/**
	 * Display words for user messages. For example, BIOLOGICALTABLE prints as "Genome", not as its
	 * constant name.
	 */
	public enum Type {
		PLATFORM("Platform"), BIOLOGICALTABLE("Genome"), REGION("Region"), FOLDER("Folder");
		private String name;
		Type(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
	}
}
