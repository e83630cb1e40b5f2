package jp.elvera.framework.ui;

/**
 * toString gives the label shown in the overwrite dialog. Declaration order sets the dialog's
 * order, and the first constant is preselected.
 */
public enum Lookupable$OverwriteOption {
	REPLACE_ENTIRELY("Replace entirely"),
	FILL_BLANKS_ONLY("Fill blanks only");
	
	private final String name;
	
	private Lookupable$OverwriteOption(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
