/*
 * Shows the values of one parameter as a five-column table (value, visible flag, sample counts and
 * a color block) inside a collapsible pane. The pane's header carries the Separate Groups and
 * Color Block check boxes. Rows are built from the parameter's value list. Edits to the Display
 * column, and row-wide model events, flow back through tableChanged, which rewrites the value list
 * in table order and asks the owning tab panel to recount samples. Colors come from the shared
 * DataSetColorModel: turning Color Block on draws colors, turning it off releases them, and
 * clicking a color cell opens a chooser. A numerical parameter gets one color, shaded across its
 * rows; any other parameter gets one color per row.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import jp.elvera.model.ParameterImpl;
import jp.elvera.model.ParameterValue;
import jp.elvera.ui.component.DnDTable;

import org.apache.commons.lang.StringUtils;

/**
 * 各パラメータごとのデータセット設定用テーブルパネルです。
 *
 */
public class DataSetTablePanel extends JPanel implements ItemListener,
		TableModelListener {

	private static final long serialVersionUID = -1350873239143718077L;

	private static final Logger LOGGER = Logger.getLogger(DataSetTablePanel.class.getName());
	
	private DnDTable table;
	private DefaultTableModel tableModel;

	/**
	 * The *_INDEX constants below must keep matching this column order, because every getValueAt
	 * and setValueAt call in this class addresses cells through them.
	 */
	private final String[] COLUMN_NAMES = { "Parameter", "Display", "Samples",
			"Samples in Use", "Color" };

	private Object[][] tableData; // Parameter, Display, Samples, Sample in
									// Use,Color

	private final int PARAMETER_WIDTH = 140;
	private final int DISPLAY_WIDTH = 60;
	private final int SAMPLES_WIDTH = 100;
	private final int SAMPLE_IN_USE_WIDTH = 100;
	private final int COLOR_WIDTH = 60;

	private final int ROW_HEIGHT = 20;

	/**
	 * This is the same column as DISPLAY_INDEX, and it is the only column users can edit in place.
	 */
	private final int CHECKBOX_COLUMN_INDEX = 1;
	private final int PARAMETER_INDEX = 0;
	private final int DISPLAY_INDEX = 1;
	private final int SAMPLES_INDEX = 2;
	private final int SAMPLE_IN_USE_INDEX = 3;
	private final int COLOR_BLOCK_INDEX = 4;

	private JCheckBox separateCheckBox;
	private JCheckBox colorCheckBox;

	private final ParameterImpl parameter;

	private final DataSetTabPanel tabPanel;

	/**
	 * コンストラクタです。
	 * パラメータおよびタブパネルを受け取り内部変数に設定します。
	 * @param parameter パラメータ
	 * @param tabPanel タブパネル
	 */
	public DataSetTablePanel(ParameterImpl parameter, DataSetTabPanel tabPanel) {
		// Both fields must be set before initialize runs, because building the rows and the check
		// boxes reads parameter, and the listeners use tabPanel.
		this.parameter = parameter;
		this.tabPanel = tabPanel;
		initialize();
	}
	
	/**
	 * TablePanelを構築します。
	 * 各パラメータに対してタブが表示されるように
	 * パネルを構築します。
	 */
	private void initialize() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		tableData = changeParameterModelToData(parameter);

		tableModel = new DefaultTableModel(tableData, COLUMN_NAMES) {
			// Only the Display cell can be edited in place. Color cells change only through
			// ColorBlockMouseListener, and the sample columns change only through
			// updateSampleCount.
			public boolean isCellEditable(int row, int column) {
				if (column == CHECKBOX_COLUMN_INDEX) {
					return true;
				} else {
					return false;
				}
			}
		};
		//　テーブルの生成
		table = new DnDTable(tableModel);
		table.setDefaultRenderer(table.getColumnClass(PARAMETER_INDEX),
				new ParameterCellRenderer());
		table.setDefaultRenderer(table.getColumnClass(COLOR_BLOCK_INDEX),
				new ColorBoxCellRenderer());
		
		//　カラムのリサイズを禁止に設定する。
		table.getTableHeader().setResizingAllowed(false);
		
		table.setBorder(new LineBorder(Color.black, 1));
		table.setRowHeight(ROW_HEIGHT);
		// The listener is added after the model is filled, so building the rows does not call
		// tableChanged; every later setValueAt call does.
		tableModel.addTableModelListener(this);

		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table
				.getColumnModel();
		TableColumn column;
		//Parameter
		column = columnModel.getColumn(PARAMETER_INDEX);
		column.setPreferredWidth(PARAMETER_WIDTH);
		//Display
		column = columnModel.getColumn(DISPLAY_INDEX);
		column.setPreferredWidth(DISPLAY_WIDTH);
		column.setMaxWidth(DISPLAY_WIDTH);
		//Samples
		column = columnModel.getColumn(SAMPLES_INDEX);
		column.setPreferredWidth(SAMPLES_WIDTH);
		column.setMaxWidth(SAMPLES_WIDTH);
		//Samples in Use
		column = columnModel.getColumn(SAMPLE_IN_USE_INDEX);
		column.setPreferredWidth(SAMPLE_IN_USE_WIDTH);
		column.setMaxWidth(SAMPLE_IN_USE_WIDTH);
		//Color
		column = columnModel.getColumn(COLOR_BLOCK_INDEX);
		column.setPreferredWidth(COLOR_WIDTH);
		column.setMaxWidth(COLOR_WIDTH);

		JPanel checkBoxPanel = new JPanel();
		// An unbounded maximum size lets this panel stretch across the header, so the glue added
		// before the boxes pushes them to the right.
		checkBoxPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		checkBoxPanel.setOpaque(false);
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		// 表をＯＦＦしたとき、チェックボックスが左詰めになってしまうが、それを避けるためチェックボックスの左側にグルーを
		// 設置。
		checkBoxPanel.add(Box.createGlue());
		
		separateCheckBox = new JCheckBox("Separate Groups");
		checkBoxPanel.add(separateCheckBox);
		// The initial state is set before the listener is added, so restoring the saved flag does
		// not run itemStateChanged and take colors from the model.
		separateCheckBox.setSelected(parameter.isSeparated());
		separateCheckBox.addItemListener(this);

		colorCheckBox = new JCheckBox("Color Block");
		checkBoxPanel.add(colorCheckBox);
		colorCheckBox.setSelected(parameter.isColored());
		colorCheckBox.addItemListener(this);

		CheckBoxVerticalDisclosurePane diclosurePane = new CheckBoxVerticalDisclosurePane(
				parameter.getName(), table, checkBoxPanel);
		add(diclosurePane);

		table.addMouseListener(new ColorBlockMouseListener());
	}
	
	/**
	 * サンプル数を更新します。
	 * タブパネルがサンプル数を更新した場合、
	 * このメソッドが呼ばれ、サンプル数を更新します。
	 */
	void updateSampleCount(){
		// Rows can be in a different order from the value list, so each value is matched to its
		// row by comparing it with the object in column 0. Writes to the two count columns reach
		// tableChanged, which skips those columns.
		List<ParameterValue> parameterValueList = parameter.getValueList();
		int n = parameterValueList.size();
		for(int i = 0; i < n; i++){
			int m = table.getRowCount();
			for(int j = 0; j < m; j++){
				if(parameterValueList.get(i).equals(table.getValueAt(j, 0))){
					table.setValueAt(parameterValueList.get(i).getSampleCount(), j, SAMPLES_INDEX);
					table.setValueAt(parameterValueList.get(i).getSampleInUseCount(), j, SAMPLE_IN_USE_INDEX);
					break;
				}
			}
		}
	}

	/**
	 * Color Column
	 */
	private static class ColorBoxCellRenderer implements TableCellRenderer {
		/**
		 * Falls back to a fixed dark red when the look and feel supplies no selection background.
		 */
		private Color selectedColor = ((Color) UIManager
				.get("Table.selectionBackground"));
		{
			if (selectedColor == null) {
				selectedColor = new Color(150, 0, 0);
			}
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A new panel is built on every paint. Any value that is not a ColorBlockSetting is
			// returned as the component itself, so it must already be a Component.
			if (value instanceof ColorBlockSetting) {
				ColorBlockPanel panel = new ColorBlockPanel(
						(ColorBlockSetting) value);
				if (isSelected) {
					panel.setDrawBackgroundColor(selectedColor);
				}
				return panel;
			} else {
				return (Component) value;
			}
		}
	}

	/**
	 * Parameter Column
	 */
	private static class ParameterCellRenderer extends DefaultTableCellRenderer {
		private Color selectedColor = ((Color) UIManager
				.get("Table.selectionBackground"));
		{
			if (selectedColor == null) {
				selectedColor = new Color(150, 0, 0);
			}
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component component = super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);
			JLabel label = (JLabel) component;
			// The label is made opaque so that its background shows. When the row is not selected,
			// it takes the default background of a new JPanel.
			label.setBorder(new BevelBorder(BevelBorder.RAISED));
			if (isSelected) {
				label.setBackground(selectedColor);
			} else {
				label.setBackground(
					new JPanel().getBackground());
			}
			label.setOpaque(true);
			return component;
		}
	}

	private static class ColorBlockPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private Color drawBackgroundColor;

		ColorBlockSetting setting;

		ColorBlockPanel(ColorBlockSetting setting) {
			this.setting = setting;
			setDrawBackgroundColor(Color.white);
		}

		/**
		 * Fills the whole cell, then draws a square whose side equals the cell height, centred
		 * across the width and filled with a vertical gradient from start to end color, with black
		 * lines on its left and right edges. For example, width 60 and height 20 give a square
		 * from x=20 to x=40.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(drawBackgroundColor);
			g2.fillRect(0, 0, getWidth(), getHeight());
			GradientPaint gradient = new GradientPaint(0, 0, setting
					.getStartColor(), 0, getHeight(), setting.getEndColor());
			g2.setPaint(gradient);
			int height = getHeight();
			int width = getWidth();
			Rectangle2D rect = new Rectangle2D.Float(width / 2 - height / 2, 0,
					height, height);
			g2.fill(rect);
			g2.setPaint(Color.black);
			g2.draw(new Line2D.Float(width / 2 - height / 2, 0, width / 2
					- height / 2, height));
			g2.draw(new Line2D.Float(width / 2 + height / 2, 0, width / 2
					+ height / 2, height));
		}

		public void setDrawBackgroundColor(Color drawBackgroundColor) {
			this.drawBackgroundColor = drawBackgroundColor;
			setBackground(drawBackgroundColor);

		}
	}

	/**
	 * ComponentModelをテーブル用のＤａｔａに変換する。
	 * 
	 * @param prameter 変換するパラメータ
	 * @return テーブルの変換先
	 */
	private Object[][] changeParameterModelToData(ParameterImpl prameter) {
		List<ParameterValue> parameterValueList = parameter.getValueList();
		int rows = parameterValueList.size();
		// Each row has five cells in COLUMN_NAMES order. The color cell pairs the value's start
		// color with its current color, which acts as the end color.
		Object[][] data = new Object[rows][5];
		for (int i = 0; i < rows; i++) {
			data[i][PARAMETER_INDEX] = parameterValueList.get(i);
			data[i][DISPLAY_INDEX] = parameterValueList.get(i).isVisible();
			data[i][SAMPLES_INDEX] = parameterValueList.get(i).getSampleCount();
			data[i][SAMPLE_IN_USE_INDEX] = parameterValueList.get(i).getSampleInUseCount();
			ColorBlockSetting colorSetting = new ColorBlockSetting(parameterValueList
					.get(i).getStartColor(), parameterValueList.get(i)
					.getColor());
			data[i][COLOR_BLOCK_INDEX] = colorSetting;

		}
		return data;
	}

	/**
	 * このクラスのイベントリスナ。
	 * GoupingチェックボックスおよびｃｏｌｏｒＣｈｅｃｋＢｏｘで
	 * ステータスが変化した場合の操作を行います。
	 */
	public void itemStateChanged(ItemEvent e) {
		// Turning color on takes colors from the shared model, and turning it off gives them back.
		// Either way, the new cell settings are copied into the values at the end.
		if (e.getSource() == colorCheckBox) {
			DataSetColorModel colorModel = DataSetColorModel.getInstance();
			parameter.setColored(colorCheckBox.isSelected());
			if (colorCheckBox.isSelected()) {
				// A numerical parameter draws one color for the whole table and shades it across
				// the rows.
				if (parameter.isNumerical()) {
					Color color = colorModel.getColor();
					setColorToNumericalParameter(color);
				} else {
					for (int i = 0; i < table.getRowCount(); i++) {
						ParameterValue parameterValue = (ParameterValue) table.getValueAt(i,
								PARAMETER_INDEX);
						// For a parameter that is not numerical, values are read as Strings. Rows
						// with an empty or null value get no color and keep their current setting.
						String value = (String) parameterValue.getValue();
						if (!StringUtils.isEmpty(value)) {
							Color color = colorModel.getColor();
							table.setValueAt(new ColorBlockSetting(color,
									color), i, COLOR_BLOCK_INDEX);
						}

					}
				}
			} else {
				// Only the last row is read, because setColorToNumericalParameter sets that row's
				// end color to exactly the parameter color, which is the color drawn from the
				// model.
				if (parameter.isNumerical()) {
					ColorBlockSetting setting = (ColorBlockSetting) table.getValueAt(table
							.getRowCount() - 1
							, COLOR_BLOCK_INDEX);
					colorModel.releaseColor(setting.getEndColor());
					parameter.setColor(Color.white);
					for (int i = 0; i < table.getRowCount(); i++) {
						table.setValueAt(new ColorBlockSetting(Color.white,
								Color.white), i, COLOR_BLOCK_INDEX);
					}
				} else {
					for (int i = 0; i < table.getRowCount(); i++) {
						ColorBlockSetting setting = (ColorBlockSetting) table.getValueAt(i,
								COLOR_BLOCK_INDEX);
						colorModel.releaseColor(setting.getEndColor());
						table.setValueAt(new ColorBlockSetting(Color.white,
								Color.white), i, COLOR_BLOCK_INDEX);
					}
				}
			}
			// Writes to the color column are ignored by tableChanged, so the colors have to be
			// copied into the values here.
			setColorToParameterValues();
		}
		if (e.getSource() == separateCheckBox) {
			// Separated groups require colors. setSelected fires this listener again for
			// colorCheckBox, right away, so colors are assigned before the separated flag is
			// stored.
			if (separateCheckBox.isSelected() && !colorCheckBox.isSelected()) {
				colorCheckBox.setSelected(true);
			}
			parameter.setSeparated(separateCheckBox.isSelected());
			tabPanel.changeSeparateCheck();
		}
	}

	/**
	 *　数値パラメータに色を設定します。
	 *　
	 * @param color 設定する色
	 */
	private void setColorToNumericalParameter(Color color) {
		// Each row's start color is the previous row's end color, so the blocks stack into one
		// gradient that runs from 90% toward white down to the chosen color. For example, red 200
		// over 5 rows gives a start of 255-55/10=249.5 and a step of 9.9: row 0 runs from 250 to
		// 240, and the end of the last row is forced to exactly 200. With zero rows the steps
		// divide by zero, but the loop never runs, so only the parameter color is set.
		parameter.setColor(color);
		int rows = table.getRowCount();
		double redStart = 255 - (255 - color.getRed()) / 10d;
		double greenStart = 255 - (255 - color.getGreen()) / 10d;
		double blueStart = 255 - (255 - color.getBlue()) / 10d;
		double red = (redStart - color.getRed()) / rows;
		double green = (greenStart - color.getGreen()) / rows;
		double blue = (blueStart - color.getBlue()) / rows;
		for (int i = 0; i < rows; i++) {
			Color startColor = new Color((int) Math.round(redStart - ((i) * red)),
					(int) Math.round(greenStart - ((i) * green)), (int) Math
							.round(blueStart - ((i) * blue)));
			Color endColor = new Color((int) Math.round(redStart - ((i + 1) * red)),
					(int) Math.round(greenStart - ((i + 1) * green)), (int) Math
							.round(blueStart - ((i + 1) * blue)));
			if (i + 1 == rows) {
				endColor = color;
			}
			table.setValueAt(new ColorBlockSetting(startColor, endColor), i, COLOR_BLOCK_INDEX);
		}
	}

	/**
	 * 色を実際のパラメータに設定します。
	 */
	private void setColorToParameterValues() {
		// Copies each row's color cell into the value object held in the same row.
		for (int i = 0; i < table.getRowCount(); i++) {
			ParameterValue value = (ParameterValue) table.getValueAt(i, PARAMETER_INDEX);
			ColorBlockSetting setting = (ColorBlockSetting) table.getValueAt(i, COLOR_BLOCK_INDEX);
			value.setStartColor(setting.getStartColor());
			value.setColor(setting.getEndColor());
		}
	}

	/**
	 * テーブルのチェックボックスが操作されたときのイベントリスナです。
	 */
	public void tableChanged(TableModelEvent e) {
		// The sample and color columns are written only by this class, so changes to them are
		// skipped. Display edits, and row-wide events that report TableModelEvent.ALL_COLUMNS
		// (-1), rebuild the value list.
		if (e.getColumn() != SAMPLES_INDEX && e.getColumn() != SAMPLE_IN_USE_INDEX 
				&& e.getColumn() != COLOR_BLOCK_INDEX) {
			List<ParameterValue> valueList = new ArrayList<ParameterValue>();
			int n = table.getRowCount();
			for (int i = 0; i < n; i++) {
				ParameterValue value =
					((ParameterValue) table.getValueAt(i, PARAMETER_INDEX));
				LOGGER.finest("tableChanged value = " + value);
				value.setVisible((Boolean) table.getValueAt(i, DISPLAY_INDEX));
				ColorBlockSetting setting = (ColorBlockSetting) table.getValueAt(i, COLOR_BLOCK_INDEX);
				value.setStartColor(setting.getStartColor());
				value.setColor(setting.getEndColor());
				valueList.add(value);
			}
			// The list returned by getValueList is cleared and refilled in table row order, so the
			// row order in the table becomes the parameter's value order.
			parameter.getValueList().clear();
			parameter.getValueList().addAll(valueList);
			tabPanel.calcSampleCount();
		}
	}

	public JCheckBox getSeparateCheckBox() {
		return separateCheckBox;
	}

	/**
	 * ブロックごとに設定されるカラーを取得もしくは変更するためのリスナです。
	 * 数値パラメータの場合は、
	 * パラメータ単位でカラーを保持します。そうでない場合　
	 * ブロック単位でカラーを保持します。
	 * いずれの場合も、このリスナでカラーを取得もしくは変更します。
	 */
	private class ColorBlockMouseListener extends MouseAdapter {
		/**
		 * Clicks outside the color column are ignored. A cancelled chooser returns null and leaves
		 * everything unchanged.
		 */
		public void mouseClicked(MouseEvent e) {
			JTable table = (JTable) e.getSource();
			int column = table.columnAtPoint(e.getPoint());
			if (column != COLOR_BLOCK_INDEX) {
				return;
			}
			// For a numerical parameter, the old color is released, and the new gradient is
			// rebuilt from the chosen color and pushed into every value.
			if (parameter.isNumerical()) {
				Color color = JColorChooser.showDialog(table, "Parameter Color", 
					parameter.getColor());
				if (color != null) {
					DataSetColorModel colorModel = DataSetColorModel.getInstance();
					colorModel.releaseColor(parameter.getColor());
					DataSetTablePanel.this.setColorToNumericalParameter(color);
					setColorToParameterValues();
				}
			} else {
				// For any other parameter, only the clicked row changes. The value is updated
				// directly, because the write to the color column is skipped by tableChanged.
				int row = table.rowAtPoint(e.getPoint());
				ColorBlockSetting setting = (ColorBlockSetting) table.getValueAt(row, column);
				Color color = JColorChooser.showDialog(table, "Parameter Color", setting.getEndColor());
				if (color != null) {
					DataSetColorModel colorModel = DataSetColorModel.getInstance();
					colorModel.releaseColor(setting.getEndColor());
					table.setValueAt(new ColorBlockSetting(color, color), row, COLOR_BLOCK_INDEX);
					ParameterValue value = ((ParameterValue) table.getValueAt(row, PARAMETER_INDEX));
					value.setStartColor(color);
					value.setColor(color);
				}
			}
		}
	}
	
	public ParameterImpl getParameter() {
		return parameter;
	}

}
