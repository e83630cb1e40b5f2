/*
 * Renders table cells in the text style of LineWrapTableCellRenderer and paints yellow highlights
 * over every regex match in one chosen cell. setHighlightCell and clearHighlightCell store the
 * target row, column and compiled pattern. getTableCellRendererComponent clears old highlights on
 * every call, because the one renderer serves all cells, and then adds highlights only for the
 * target cell. Selected and unselected cells get compound borders with equal total insets.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

public class HighlightCellRenderer extends LineWrapTableCellRenderer implements IHighlightTableCellRenderer {

    private static final DefaultHighlighter.DefaultHighlightPainter HIGHLIGHT_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

    private final DefaultHighlighter hilighter = new DefaultHighlighter();

    private int highlihtRow;
    private int highlihtColumn;
    private String highlightString;
    private Pattern pattern;

    /**
     * resetHighlight sets the row and column to -1, which no table cell has, so nothing is
     * highlighted until setHighlightCell is called.
     */
    public HighlightCellRenderer() {
        setHighlighter(hilighter);
        resetHighlight();
    }

    @Override
    public void setHighlightCell(int row, int column, String text, boolean isCaseSensitiveEnable) {
        this.highlihtRow = row;
        this.highlihtColumn = column;
        this.highlightString = text;
        // The text is compiled as a regular expression, so characters such as . or * act as regex
        // syntax. Without UNICODE_CASE, CASE_INSENSITIVE folds only ASCII letters.
        if (isCaseSensitiveEnable) {
            pattern = Pattern.compile(highlightString);
        } else {
            pattern = Pattern.compile(highlightString, Pattern.CASE_INSENSITIVE);
        }
        repaint();
    }

    @Override
    public void clearHighlightCell() {
        resetHighlight();
        repaint();
    }


    private void resetHighlight() {
        this.highlihtRow = -1;
        this.highlihtColumn = -1;
        this.highlightString = null;
        this.pattern = null;
        hilighter.removeAllHighlights();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Highlights from the cell painted before this one are removed first.
        hilighter.removeAllHighlights();

        if (row == highlihtRow && column == highlihtColumn) {

            final String cellStr = String.valueOf(value);

            // Match offsets come from String.valueOf(value), so a null value is searched as the
            // text "null".
            final Matcher m = pattern.matcher(cellStr);
            try {
                while (m.find()) {
                    hilighter.addHighlight(m.start(), m.end(), HIGHLIGHT_PAINTER);
                }
            } catch (BadLocationException e) {
                // ハイライトが失敗した場合は何もしない。
            }

        }

        // With the installed 2-pixel line border, the selected case gives top 2+(t−2)=t and left
        // 2+l. The unselected case gives top t and left l+2. The text therefore stays in place
        // when selection changes.
        final int extra = 2;
        if (isSelected) {
            Border border = getBorder();
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                border = BorderFactory.createEmptyBorder(insets.top - extra, insets.left, insets.bottom - extra, insets.right);
            }
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder(FrameworkComponentUtilities.KEY_SELECTED_EDITABLE_CELL_BORDER), border));
        } else {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, extra, 0, extra), getBorder()));
        }

        return this;
    }

}
