/*
 * Edits the label of SeriesItemTreeNode rows in a JTree while showing the same per-kind icon that
 * the renderer draws, with the text field placed just to the right of that icon. determineOffset
 * runs each time editing starts. It picks the icon and the horizontal offset, and leaves other
 * values to the inherited logic. createTreeCellEditor builds the inner editor, a text field that
 * turns tabs into spaces and starts on one click. The focus listener methods reach that field
 * through realEditor, so they rely on it being the DefaultCellEditor built there.
 */
package jp.elvera.framework.ui;

import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreeCellEditor;

import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * {@link SeriesItemTreeNode}を表示するツリーのためのセルエディタです。<br>
 * <br>
 */
public class SeriesItemTreeCellEditor extends DefaultTreeCellEditor {

    /**
     * These icons are looked up once, when the class loads, so their keys must already be in the
     * UIManager defaults by then. A missing key leaves the field null, and that kind is then
     * edited with no icon and no icon width in the offset.
     */
    private static final Icon dataSetIcon = UIManager.getIcon("subio.dataSetIcon");
    private static final Icon sampleGroundIcon = UIManager.getIcon("subio.sampleGroundIcon");
    private static final Icon measurementListIcon = UIManager.getIcon("subio.measurementListIcon");
    private static final Icon treeIcon = UIManager.getIcon("subio.treeIcon");
    private static final Icon tree2DIcon = UIManager.getIcon("subio.tree2DIcon");
    private static final Icon profileIcon = UIManager.getIcon("subio.profileIcon");
    private static final Icon valuedMeasurementListIcon = UIManager.getIcon("subio.valuedMeasurementListIcon");
    private static final Icon pathwayIcon = UIManager.getIcon("subio.pathwayIcon");

    /**
     * インスタンスを構築します。
     * 
     * @param tree
     */
    public SeriesItemTreeCellEditor(final JTree tree) {
        // This renderer supplies the open and closed folder icons and the icon text gap that
        // determineOffset reads.
        super(tree, new SeriesItemTreeCellRenderer());
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.tree.DefaultTreeCellEditor#determineOffset(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int)
     */
    @Override
    protected void determineOffset(final JTree tree, final Object value, final boolean isSelected,
            final boolean expanded, final boolean leaf, final int row) {
        // With no renderer there is no gap to read, and a value of another type has no kind, so
        // both cases use the standard placement.
        if ((this.renderer == null) || !(value instanceof SeriesItemTreeNode)) {
            super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        } else {
            final SeriesItemTreeNode node = (SeriesItemTreeNode) value;

            // This mapping mirrors the keys in SeriesItemTreeCellRenderer. If a kind is added to
            // one switch and not the other, the icon changes when editing starts.
            switch (node.getKind()) {
            case DATASET:
                this.editingIcon = dataSetIcon;
                break;
            case FOLDER:
                // Folders have no icon of their own, so the renderer's open or closed icon is
                // chosen by the expanded flag, matching what is painted for the row.
                this.editingIcon = expanded ? this.renderer.getOpenIcon() : this.renderer.getClosedIcon();
                break;
            case MEASUREMENT_LIST:
                this.editingIcon = measurementListIcon;
                break;
            case PROFILE:
                this.editingIcon = profileIcon;
                break;
            case SAMPLE_GROUP:
                this.editingIcon = sampleGroundIcon;
                break;
            case TREE:
                this.editingIcon = treeIcon;
                break;
            case TREE2D:
                this.editingIcon = tree2DIcon;
                break;
            case VALUED_MEASUREMENT_LIST:
                this.editingIcon = valuedMeasurementListIcon;
                break;
            case PATHWAY:
                this.editingIcon = pathwayIcon;
                break;
            default:
                // A kind that is not listed gets no editing icon, so the offset is only the text
                // gap.
                this.editingIcon = null;
            }

            // For example, a gap of 4 and a 16-pixel icon give an offset of 20, which places the
            // text field 20 pixels in from the cell's left edge.
            this.offset = this.renderer.getIconTextGap();
            if (this.editingIcon != null) {
                this.offset += this.editingIcon.getIconWidth();
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see javax.swing.tree.DefaultTreeCellEditor#createTreeCellEditor()
     */
    @Override
    protected TreeCellEditor createTreeCellEditor() {
        final Border border = UIManager.getBorder("Tree.editorBorder");
        final DefaultTreeCellEditor.DefaultTextField textField = new DefaultTreeCellEditor.DefaultTextField(border);
        // Tabs typed or pasted while renaming become spaces before they reach the node text.
        textField.setDocument(new TabReplacedDocument());
        final DefaultCellEditor editor = new ItemTextCellEditor(this, textField, textField);
        // One click is enough to begin editing, instead of the longer default gesture.
        editor.setClickCountToStart(1);
        return editor;
    }

    /**
     * 指定されたフォーカスリスナーを登録します。
     * 
     * @param focusListener
     */
    public void addFocusListener(final FocusListener focusListener) {
        ((DefaultCellEditor) this.realEditor).getComponent().addFocusListener(focusListener);
    }

    /**
     * 指定されたフォーカスリスナーを削除します。
     * 
     * @param focusListener
     */
    public void removeFocusListener(final FocusListener focusListener) {
        ((DefaultCellEditor) this.realEditor).getComponent().removeFocusListener(focusListener);
    }
}
