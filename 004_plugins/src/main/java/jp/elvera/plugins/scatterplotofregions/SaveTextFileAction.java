/*
 * Exports the plotted points as a tab-delimited text file. actionPerformed asks for a file name
 * derived from the panel's two regions. buildTableModel turns each point in the panel's entries
 * into a row with two formatted regions and two values. A TableTextExporter started on that model
 * writes the file.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.TableTextExporter;

/**
 * Export plotted points as a text file.
 */
final class SaveTextFileAction extends AbstractAction {
    /**
     * The graph panel.
     */
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    private final String[] columnNames = {
        "Region1", "Region2", "value1", "value2",
    };

    /**
     * Creates an action.
     *
     * @param panel owner panel
     */
    public SaveTextFileAction(ScatterPlotOfRegionsGraphPanel panel) {
        super("Save a Text File");
        graphPanel = panel;
        this.putValue(Action.SHORT_DESCRIPTION, this.getValue(Action.NAME));
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.saveIcon"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The all-files filter stays available beside the text filter.
        AdvancedFileChooser fileChooser = new AdvancedFileChooser();

        // File filter
        fileChooser.addChoosableFileFilter(
                new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));

        // default file name
        String regionY = "ScatterPlotOfRegions";
        if ((graphPanel.horizontalRegion != null) && (graphPanel.verticalRegion != null)) {
            regionY = String.format("%s_vs_%s", graphPanel.horizontalRegion.getName(),
                    graphPanel.verticalRegion.getName());
        }
        fileChooser.setSelectedFile(new File(regionY + ".txt"));

        // Zero is JFileChooser.APPROVE_OPTION. Any other result ends the action without writing.
        if (0 != fileChooser.showSaveDialog(graphPanel)) {
            return;
        }

        // saves files
        TableTextExporter exporter = new TableTextExporter(
                fileChooser.getSelectedFile(), this.buildTableModel(), graphPanel);
        exporter.start();
    }

    private TableModel buildTableModel() {
        // There is one row per point, in the iteration order of entries, and count indexes the row
        // being filled.
        Object[][] data = new Object[graphPanel.entries.size()][this.columnNames.length];
        int count = 0;
        for (ScatterPlotOfRegionsPoint point : graphPanel.entries) {
            data[count][0] = this.formatRegion(point.getRegion1Entry());
            data[count][1] = this.formatRegion(point.getRegion2Entry());
            // These are the point's data values, the same ones the canvas later maps to pixel
            // positions.
            data[count][2] = point.x;
            data[count][3] = point.y;
            count++;
        }
        return new DefaultTableModel(data, this.columnNames);
    }

    private String formatRegion(IBiologicalEntry entry) {
        IChrom.Strand strand = entry.getStrand();
        // A null or UNKNOWN strand gives a plain range such as chr1:100-200. Any other strand is
        // added after the range in parentheses, using the strand's string form.
        if ((strand == null) || strand == IChrom.Strand.UNKNOWN) {
            return String.format("%s:%d-%d", entry.getChrom(),
                    entry.getStart(), entry.getEnd());
        } else {
            return String.format("%s:%d-%d(%s)", entry.getChrom(),
                    entry.getStart(), entry.getEnd(), strand);
        }
    }
}
