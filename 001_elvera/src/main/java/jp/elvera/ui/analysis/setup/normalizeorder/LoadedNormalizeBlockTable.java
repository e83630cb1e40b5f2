/*
 * Turns a DnDTable into a single-selection list of normalize steps. Every column reports
 * NormalizeDisplayModel as its class, so JTable's class-keyed lookup always finds the
 * NormalizeCellRenderer and NormalizeCellEditor registered at construction. The main method fills
 * a one-column table with three steps and adds a button that clears the selection and announces a
 * structure change.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.normalize.Centering;
import jp.elvera.normalize.LogTransformation;
import jp.elvera.normalize.LowSignalCutoff;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.DnDTable;

/**
 * 前処理対象全体の表示テーブル。 すべての列を NormalizeDisplayModel の列として扱い、
 * 専用のレンダラとエディタで Disclosure の動作の設定を行う。
 *
 */
public class LoadedNormalizeBlockTable extends DnDTable {

    /**
     * 直列化 ID
     */
    private static final long serialVersionUID = 6168475600152582878L;

    /**
     * コンストラクタ 
     */
    public LoadedNormalizeBlockTable() {
        // Initiates
        initialize();
    }

    /**
     * コンストラクタ
     * @param numRows 行数
     * @param numColumns 列数
     */
    public LoadedNormalizeBlockTable(int numRows, int numColumns) {
        // The superclass builds the rows and columns first; initialize then adds the renderer, the
        // editor and the selection mode.
        super(numRows, numColumns);
        // Initiates
        initialize();
    }

    /**
     * Initializer
     */
    private void initialize() {
        // The renderer and editor are registered by class, not by column; they take effect only
        // because getColumnClass reports this class for every column.
        this.setDefaultRenderer(NormalizeDisplayModel.class,
                new NormalizeCellRenderer());
        this.setDefaultEditor(NormalizeDisplayModel.class,
                new NormalizeCellEditor());
        // 単一行のみ選択可能にする
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * model をセットする
     * @param dataModel テーブルモデル
     */
    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
    }

    /**
     * getColumnClass をオーバーライド
     * @param column 列
     * @return 常に NormalizeDisplayModel.class
     * @see javax.swing.JTable#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int column) {
        // JTable looks up default renderers and editors by the column's class. Returning the same
        // class for any index sends every cell to the normalize renderer and editor.
        return NormalizeDisplayModel.class;
    }

    /**
     * 単体テストのためのメインメソッド
     * @param args 引数群
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ComponentUtilities.installDefaults();
                // Starts with zero rows and one column; the casts below assume the model built by
                // the superclass is a DefaultTableModel.
                final LoadedNormalizeBlockTable table = new LoadedNormalizeBlockTable(
                        0, 1);

                // One list is reused for every row: it is cleared and refilled each time, and
                // toArray gives each insertRow call its own one-element array.
                List<NormalizeDisplayModel> list = new ArrayList<NormalizeDisplayModel>();
                NormalizeDisplayModel normalize1 = new NormalizeDisplayModel();
                INormalizePlugin plugin1 = new LogTransformation();
                normalize1.setPlugin(plugin1);
                normalize1.setName(plugin1.getLabel());
                list.add(normalize1);
                ((DefaultTableModel) table.getModel()).insertRow(0,
                        list.toArray(new NormalizeDisplayModel[0]));

                NormalizeDisplayModel normalize2 = new NormalizeDisplayModel();
                INormalizePlugin plugin2 = new LowSignalCutoff();
                normalize2.setPlugin(plugin2);
                normalize2.setName(plugin2.getLabel());
                list.clear();
                list.add(normalize2);
                ((DefaultTableModel) table.getModel()).insertRow(1,
                        list.toArray(new NormalizeDisplayModel[0]));

                // This entry is inserted at index 1 and pushes LowSignalCutoff down, so the final
                // order is LogTransformation, Centering, LowSignalCutoff; it also starts
                // collapsed.
                NormalizeDisplayModel normalize3 = new NormalizeDisplayModel();
                INormalizePlugin plugin3 = new Centering();
                normalize3.setPlugin(plugin3);
                normalize3.setName(plugin3.getLabel());
                normalize3.setExpanded(false);
                list.clear();
                list.add(normalize3);
                ((DefaultTableModel) table.getModel()).insertRow(1,
                        list.toArray(new NormalizeDisplayModel[0]));

                JFrame frame = new JFrame();
                final JScrollPane scrollPane = new JScrollPane(table);
                frame.add(scrollPane);
                JButton button = new JButton("Push Me");
                frame.add(button, BorderLayout.NORTH);
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The selection is cleared before fireTableStructureChanged tells
                        // listeners that the whole table, columns included, has changed;
                        // revalidate then queues a new layout.
                        table.clearSelection();
                        ((AbstractTableModel) table.getModel())
                                .fireTableStructureChanged();
                        table.revalidate();
                        System.out.println("Clear");
                        scrollPane.updateUI();
                    }
                });

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);

                table.getSelectionModel().addListSelectionListener(
                        new ListSelectionListener() {
                            public void valueChanged(ListSelectionEvent e) {
                            }
                        });
            }
        });
    }

}
