/*
 * Builds the area for defining data sets: a title label, a one-row table that serves as the column
 * header, and below it a vertically scrolling stack of DataSetTablePanels. The header columns
 * repeat the widths used by the parameter tables so that the two line up. A sixth, empty column as
 * wide as the vertical scroll bar keeps that alignment above the scroll bar, which is always
 * shown. addTablePanel and removeAllTablePanel keep the list of panels in step with the panel's
 * children.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * データセット定義用のパネルです。
 * 見出しテーブルと、パラメータごとのテーブルパネルを保持します。
 *
 */
class DefineDataSetPanel extends JPanel {

	private static final long serialVersionUID = 904570553718179640L;

	/**
	 * Being static, this one label is shared by every instance, and adding it to a panel takes it
	 * away from any earlier parent.
	 */
	private static final JLabel label = new JLabel("Define DataSet");

	private static final String[] HEADER_NAMES = { "Parameter", "Display",
			"Samples", "Samples in Use", "Color", "" };
	/**
	 * A JTable outside a scroll pane shows no header of its own, so the column titles are placed
	 * in a single data row instead.
	 */
	private static final String[][] HEADER_DATA = { { "Parameter", "Display",
			"Samples", "Samples in Use", "Color", "" } };

	/**
	 * These widths repeat the ones in DataSetTablePanel, and the two sets must change together for
	 * the columns to line up.
	 */
	private static final int PARAMETER_WIDTH = 140;
	private static final int DISPLAY_WIDTH = 60;
	private static final int SAMPLES_WIDTH = 100;
	private static final int SAMPLE_IN_USE_WIDTH = 100;
	private static final int COLOR_WIDTH = 60;

	private static final int ROW_HEIGHT = 20;

	private JPanel parametersPanel;
	
	List<DataSetTablePanel> dataSetTablePanelList = new ArrayList<DataSetTablePanel>();

	/**
	 * コンストラクタです。初期化を行います。
	 */
	DefineDataSetPanel() {
		initialize();
	}

	/**
	 * 初期化を行います。
	 */
	private void initialize() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		label.setAlignmentX(LEFT_ALIGNMENT);
		add(label);

		DefaultTableModel headerModel = new DefaultTableModel(HEADER_DATA,
				HEADER_NAMES);
		JTable headerTable = new JTable(headerModel);
		// With selection turned off and no default editor, the header row cannot be selected or
		// edited.
		headerTable.setCellSelectionEnabled(false);
		headerTable.setDefaultEditor(Object.class, null);
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) headerTable
				.getColumnModel();
		TableColumn column;
		//Parameter
		column = columnModel.getColumn(0);
		column.setPreferredWidth(PARAMETER_WIDTH);
		// Only the Parameter column has no maximum width, so it takes up any extra width.
		column.setMinWidth(PARAMETER_WIDTH);
		//Display
		column = columnModel.getColumn(1);
		column.setPreferredWidth(DISPLAY_WIDTH);
		column.setMaxWidth(DISPLAY_WIDTH);
		column.setMinWidth(DISPLAY_WIDTH);
		//Samples
		column = columnModel.getColumn(2);
		column.setPreferredWidth(SAMPLES_WIDTH);
		column.setMaxWidth(SAMPLES_WIDTH);
		column.setMinWidth(SAMPLES_WIDTH);
		//Samples in Use
		column = columnModel.getColumn(3);
		column.setPreferredWidth(SAMPLE_IN_USE_WIDTH);
		column.setMaxWidth(SAMPLE_IN_USE_WIDTH);
		column.setMinWidth(SAMPLE_IN_USE_WIDTH);
		//Color
		column = columnModel.getColumn(4);
		column.setPreferredWidth(COLOR_WIDTH);
		column.setMaxWidth(COLOR_WIDTH);
		column.setMinWidth(COLOR_WIDTH);

		headerTable.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		headerTable.setBorder(new LineBorder(Color.black, 1));
		headerTable.setRowHeight(ROW_HEIGHT);
		headerTable.setDefaultRenderer(Object.class,
				new DefaultTableCellRenderer() {
					public Component getTableCellRendererComponent(JTable table,
							Object value, boolean isSelected, boolean hasFocus,
							int row, int column) {
						super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
						setHorizontalAlignment(SwingConstants.CENTER);
						return this;
					}
				});

		add(headerTable);

		// The vertical bar is always shown, so the parameter tables are always narrowed by the
		// same width, which the filler column matches.
		JScrollPane scrollPane = new JScrollPane(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		parametersPanel = new JPanel();
		parametersPanel.setLayout(new BoxLayout(parametersPanel,
				BoxLayout.Y_AXIS));
		scrollPane.setViewportView(parametersPanel);
		scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		add(scrollPane);

		FrameworkComponentUtilities.updateScrollBarUnitIncrement(scrollPane);

		// The filler column takes the vertical scroll bar's preferred width.
		int scrollBarWidth = scrollPane.getVerticalScrollBar().getPreferredSize().width;

		// The width is set only here because it comes from the scroll pane created above.
		column = columnModel.getColumn(5);
		column.setPreferredWidth(scrollBarWidth);
		column.setMaxWidth(scrollBarWidth);
		column.setMinWidth(scrollBarWidth);

	}

	/**
	 * テーブルパネルを追加します。
	 * 
	 * @param tablePanel
	 *            テーブルパネル
	 */
	void addTablePanel(DataSetTablePanel tablePanel) {
		parametersPanel.add(tablePanel);
		dataSetTablePanelList.add(tablePanel);
	}

	/**
	 * テーブルパネルをすべて削除します。
	 */
	void removeAllTablePanel() {
		parametersPanel.removeAll();
		parametersPanel.setBackground(Color.white);
		parametersPanel.repaint();
		// The list is cleared too, so getDataSetTablePanelList stops returning panels that are no
		// longer shown.
		dataSetTablePanelList.clear();
	}
	
	/**
	 * テーブルパネルのリストを返します。
	 * 
	 * @return テーブルパネルのリスト
	 */
	List<DataSetTablePanel> getDataSetTablePanelList() {
		// Returns the live list rather than a copy, so later adds and clears are visible to the
		// caller.
		return dataSetTablePanelList;
	}

}
