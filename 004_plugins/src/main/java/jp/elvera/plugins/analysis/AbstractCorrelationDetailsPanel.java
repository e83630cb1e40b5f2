/*
 * Shows correlation results as a scatter plot above a sortable, filterable table of
 * reference/target pairs with correlation and p-value columns. The constructor builds the split
 * layout and then wires selection, checkbox and key listeners to helper classes, which call back
 * into applyFilter and the abstract hooks. Subclasses supply the config prefix, headers and save
 * file name, and react to selection, preview and back. dispose empties the table model and
 * releases the scatter plot.
 */
package jp.elvera.plugins.analysis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.model.Disposable;
import jp.elvera.framework.ui.FloatColumnTableCellRenderer;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.framework.ui.ToolBarFactory;
import jp.elvera.framework.ui.chart.CorrelationScatterPlotPanel;
import jp.elvera.plugins.common.PluginConfigWrapper;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.math3.distribution.TDistribution;

public abstract class AbstractCorrelationDetailsPanel extends JPanel
		implements Disposable {
	static final Logger logger = Logger.getLogger(AbstractCorrelationDetailsPanel.class.getName());
	/**
	 * Column positions in each table row. The filter searches the first two columns, and
	 * CorrelationComparator reads the third.
	 */
	protected static final int REFERENCE_COLUMN_INDEX = 0;
	protected static final int TARGET_COLUMN_INDEX = 1;
	protected static final int CORRELATION_COLUMN_INDEX = 2;
	protected static final int PVALUE_COLUMN_INDEX = 3;
	private PluginConfigWrapper pluginConfig;
	protected JTable table;
	protected CorrelationScatterPlotPanel scatterPlotPanel;
	private JTextField filterField;
	private JCheckBox caseSensitiveBox;

	/**
	 * pluginConfig is assigned first because initLayout reads it through getConfig. initLayout
	 * must then run before addListeners, which attaches to the table, field and checkbox it
	 * creates. initLayout also calls getConfigPrefix, so subclass implementations run before the
	 * subclass's own fields are initialised and must not rely on them.
	 */
	public AbstractCorrelationDetailsPanel(PluginConfigWrapper pluginConfig) {
		this.pluginConfig = pluginConfig;
		initLayout();
		addListeners();
	}

	private void initLayout() {
		setLayout(new BorderLayout());
		JSplitPane splitPane = new SplitPane();
		add(splitPane);
		scatterPlotPanel = new CorrelationScatterPlotPanel(getConfigPrefix(), getConfig());
		// Zero minimum sizes let the divider move all the way to either edge. The divider starts
		// 280 pixels from the top.
		scatterPlotPanel.setMinimumSize(new Dimension(0, 0));
		splitPane.setTopComponent(scatterPlotPanel);
		JPanel tablePanel = createTablePanel();
		tablePanel.setMinimumSize(new Dimension(0, 0));
		splitPane.setBottomComponent(tablePanel);
		splitPane.setDividerLocation(280);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
	}

	private JPanel createTablePanel() {
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(createToolBar(), BorderLayout.NORTH);
		DetailsTableModel model =
				new DetailsTableModel(this, new Object[][] {}, getHeaders());
		table = new JTable(model);
		table.setDefaultRenderer(Float.class, new FloatColumnTableCellRenderer());
		table.getTableHeader().setReorderingAllowed(false);
		// The automatic row sorter is required, because applyFilter casts getRowSorter() to
		// TableRowSorter and installs its filter there.
		table.setAutoCreateRowSorter(true);
		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(new JButton(new PreviewAction(this)));
		buttonPanel.add(new JButton(new BackAction(this)));
		tablePanel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		tablePanel.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		return tablePanel;
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = ToolBarFactory.createToolBar("segmentedTextured");
		toolBar.setFloatable(false);
		Insets margin = new Insets(0, 2, 0, 2);
		// Windows gets wider padding around the icon-only buttons than other platforms.
		if (SystemUtils.IS_OS_WINDOWS) {
			margin = new Insets(2, 6, 2, 6);
		}
		JButton button = new JButton(new SaveTextFileAction(this));
		// These client properties mark the save and copy buttons as the first and last pieces of
		// one segmented group.
		button.putClientProperty("JButton.segmentPosition", "first");
		button.setHideActionText(true);
		button.setMargin(margin);
		toolBar.add(button);
		button = new JButton(new CopyTableAction(this));
		button.putClientProperty("JButton.segmentPosition", "last");
		button.setHideActionText(true);
		button.setMargin(margin);
		toolBar.add(button);
		filterField = new JTextField(10);
		toolBar.add(filterField);
		filterField.setToolTipText("Input words");
		toolBar.add(Box.createHorizontalStrut(2));
		caseSensitiveBox = new JCheckBox("Case Sensitive");
		toolBar.add(caseSensitiveBox);
		return toolBar;
	}

	private void addListeners() {
		table.getSelectionModel().addListSelectionListener(new PanelSelectionListener(this));
		caseSensitiveBox.addChangeListener(new CorrelationChangeListener(this));
		filterField.addKeyListener(new CorrelationKeyListener(this));
	}

	/**
	 * Turns the filter text into a literal substring pattern over the reference and target
	 * columns. Backslashes are doubled first, so the backslashes added before metacharacters are
	 * not doubled again. For example, a.b becomes a\.b, and with Case Sensitive cleared the
	 * pattern is (?i)a\.b, which keeps any row whose reference or target contains A.B. Empty text
	 * keeps every row.
	 */
	final void applyFilter() {
		String text = filterField.getText();
		text = text.replaceAll("\\\\", "\\\\\\\\");
		for (String c: new String[] {"^", "$", "[", "]", "*", "+", "?", "|", "(", ")", ".", "{", "}"}) {
			text = text.replace(c, "\\" + c);
		}
		if (! caseSensitiveBox.isSelected()) {
			text = "(?i)" + text;
		}
		logger.finest("(" + text + ")+?");
		@SuppressWarnings("unchecked")
		TableRowSorter<DetailsTableModel> sorter =
				(TableRowSorter<DetailsTableModel>)table.getRowSorter();
		RowFilter<DetailsTableModel, Object> regexFilter = RowFilter.regexFilter(text, 0, 1);
		sorter.setRowFilter(regexFilter);
	}

	/**
	 * Computes a two-sided p-value for coefficient r over n samples from t =
	 * |r|·sqrt(n−2)/sqrt(1−r²) on n−2 degrees of freedom. A null r, or n ≤ 2, gives NaN. For
	 * example, r = 0.5 and n = 6 give t = 0.5·2/0.866 ≈ 1.155 on 4 degrees of freedom, and the
	 * result is twice the upper tail beyond that t.
	 */
	protected float calcPValue(Float correlation, int sampleSize) {
		if (correlation == null) {
			return Float.NaN;
		}
		if (sampleSize <= 2) {
			return Float.NaN;
		}
		final double t = Math.abs(correlation) * Math.sqrt(sampleSize - 2)
				/ Math.sqrt(1 - Math.pow(correlation, 2));
		TDistribution tDistribution = new TDistribution(sampleSize - 2);
		double p = 1.0f - tDistribution.cumulativeProbability(t);
		return (float)(2.0f * p);
	}

	protected abstract String getConfigPrefix();

	protected abstract String getSaveFileName();

	protected abstract String[] getHeaders();

	protected abstract void setSelection();

	protected abstract void back();

	protected abstract void preview();

	protected void clearFilterTextField() {
		filterField.setText("");
	}

	protected PropertiesConfiguration getConfig() {
		return pluginConfig.getConfig();
	}

	/**
	 * Clears the model's rows and columns before removing the children, then disposes the plot.
	 * The null check lets dispose run a second time without failing. The cast relies on the model
	 * built in createTablePanel being a DefaultTableModel.
	 */
	@Override
	public void dispose() {
		((DefaultTableModel)table.getModel()).setDataVector(
				new Object[][] { }, new String[] { });
		removeAll();
		if (scatterPlotPanel != null) {
			scatterPlotPanel.dispose();
		}
		scatterPlotPanel = null;
	}

	/**
	 * Orders rows given as Object[] by ascending correlation. Each row must hold a non-null Float
	 * at CORRELATION_COLUMN_INDEX, because the value is unboxed.
	 */
	public static class CorrelationComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			final Object[] row1 = (Object[])o1;
			final Object[] row2 = (Object[])o2;
			return NumberUtils.compare(
					(Float)row1[CORRELATION_COLUMN_INDEX], (Float)row2[CORRELATION_COLUMN_INDEX]);
		}
	}
}
