/*
 * Shared base for the list-saving actions: it starts disabled, supplies the overwrite prompt
 * texts, and checks whether a direct child of a tree node already carries a given name.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.AbstractAction;

import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.StringUtils;

abstract class ListSaveAction extends AbstractAction {
	static final String OVERWRITE_CONFIRMATION_MESSAGE_PATTERN = "\"{0}\" already exists.\nAre you sure you want to overwrite?";

	static final String OVERWRITE_CONFIRMATION_DIALOG_TITLE = "Saving Lists";

	ListSaveAction(String name) {
		super(name);
		setEnabled(false);
	}

	final boolean alreadyExists(SeriesItemTreeNode node, String item) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (StringUtils.equals(item, ((SeriesItemTreeNode) node.getChildAt(i)).getName()))
				return true;
		}
		return false;
	}

}
