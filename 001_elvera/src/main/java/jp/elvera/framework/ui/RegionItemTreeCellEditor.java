/*
 * Edits tree node names in place with a one-click text field, drawing the icon the renderer would
 * so the field lines up with the node. determineOffset picks the icon and text offset by node
 * kind, and createTreeCellEditor builds the text editor that DefaultTreeCellEditor keeps as
 * realEditor; the focus methods reach that field through realEditor.
 */
package jp.elvera.framework.ui;

import java.awt.event.FocusListener;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

import jp.elvera.framework.model.RegionItemTreeNode;

@SuppressWarnings("serial")
public class RegionItemTreeCellEditor extends DefaultTreeCellEditor
{
    static final Logger LOGGER = Logger.getLogger(RegionItemTreeCellEditor.class.getName());

    /**
     * Icons are read from UIManager once, when each editor instance is created.
     */
    private final Icon regionIcon = UIManager.getIcon("subio.regionIcon");
    private final Icon valuedRegionIcon = UIManager.getIcon("subio.valuedRegionIcon");

    public RegionItemTreeCellEditor(JTree tree)
	{
		super(tree, new RegionItemTreeCellRenderer());
	}

    @Override
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        if ((renderer != null) && (value instanceof RegionItemTreeNode)) {
            final RegionItemTreeNode rtn = (RegionItemTreeNode)value;
            switch (rtn.getKind()) {
                case REGION:
                    editingIcon = regionIcon;
                    break;
                case VALUED_REGION:
                    editingIcon = valuedRegionIcon;
                    break;
                case FOLDER:
                    editingIcon = expanded ? renderer.getOpenIcon() : renderer.getClosedIcon();
                    break;
                default:
                    editingIcon = null;
                    break;
            }
            offset = renderer.getIconTextGap() + ((editingIcon != null) ? editingIcon.getIconWidth() : 0);
        } else {
            super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        }
    }
    
	@Override
	protected TreeCellEditor createTreeCellEditor()
	{
        // The field uses the look-and-feel tree editor border and a TabReplacedDocument, and a
        // click count of 1 starts the inner editor on a single click.
        final Border border = UIManager.getBorder("Tree.editorBorder");
        final DefaultTextField textField = new DefaultTextField(border);

        textField.setDocument(new TabReplacedDocument());

        final DefaultCellEditor defEditor = new RegionItemTextCellEditor(this, textField, textField);
        defEditor.setClickCountToStart(1);
        return defEditor;
    }

    /**
     * Relies on realEditor being the DefaultCellEditor from createTreeCellEditor, which
     * DefaultTreeCellEditor's constructor installs when no editor is passed; the listener goes on
     * the text field, not on the tree.
     */
    public void addFocusListener(FocusListener l) {
        ((DefaultCellEditor)realEditor).getComponent().addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l) {
        ((DefaultCellEditor)realEditor).getComponent().removeFocusListener(l);
	}
	
}
