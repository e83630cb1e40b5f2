/*
 * Shows the entries of the selected region as a table whose columns the user picks from a checkbox
 * list in a collapsible side pane. A read binding to the platform's region manager calls
 * setSelectedRegion, which loads that region's saved column list from the region DAO into the list
 * model. selectedColumnChanged then writes the whole column list back through the DAO and rebuilds
 * the table. The table has a check column, an ID column and one column per checked item, each
 * filled from the region's biological entries. List model events and both toolbar buttons lead to
 * that same rebuild.
 */
package jp.elvera.ui.analysis.region;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.RegionDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.ui.analysis.ColumnMediator;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

public class RegionTabPanel extends JPanel implements ColumnMediator {
	private static final long serialVersionUID = -2226881102657260849L;
	private static final Logger LOGGER = Logger.getLogger(RegionTabPanel.class.getName());
	private final int EXPAND_PANE_WIDTH = 200;
	private IRegion region;
	private JButton checkSelectedButton;
	private SelectedCheckBoxDnDList columnList;
	private JButton clearSelectedButton;
	private RegionTablePanel tablePanel;
	private final Set<String> IDSet = new HashSet<>();

	/**
	 * This is the default constructor
	 */
	public RegionTabPanel() {
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		tablePanel = new RegionTablePanel();
		add(tablePanel, BorderLayout.CENTER);

		JPanel headersPanel = new JPanel();
		headersPanel.setLayout(new BorderLayout());
		JPanel toolBarPanel = new JPanel();
		headersPanel.add(toolBarPanel, BorderLayout.NORTH);
		BorderLayout borderLayout = new BorderLayout();
		toolBarPanel.setLayout(borderLayout);
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolBarPanel.add(toolbar, BorderLayout.CENTER);

		checkSelectedButton = new JButton(UIManager.getIcon("subio.checkSelectedIcon"));
		toolbar.add(checkSelectedButton);
		checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		checkSelectedButton.setToolTipText("Check Selected");
		// Calls checkSelected on the list and then rebuilds the table directly, so the table
		// follows the new checks.
		checkSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				columnList.checkSelected();
				selectedColumnChanged();
			}
		});

		clearSelectedButton = new JButton(UIManager.getIcon("subio.clearSelectedIcon"));
		toolbar.add(clearSelectedButton);
		clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		clearSelectedButton.setToolTipText("Clear Selected");
		clearSelectedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				columnList.clearSelected();
				selectedColumnChanged();
			}
		});
		JScrollPane seisScrollPanel = new JScrollPane();
		headersPanel.add(seisScrollPanel, BorderLayout.CENTER);

		columnList = new SelectedCheckBoxDnDList(new DefaultListModel<SelectableColumnModel>());
		columnList.getModel().addListDataListener(new MyListDataListener());
		seisScrollPanel.setViewportView(columnList);

		// Fixes the side pane's content width at 200 pixels.
		headersPanel.setPreferredSize(new Dimension(200, headersPanel.getPreferredSize().height));

		ImageIcon track = (ImageIcon) UIManager.getIcon("subio.selectColumnTabTrackIcon");
		ImageIcon openStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsOpenedIcon");
		ImageIcon closedStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsClosedIcon");
		// The casts require each of the three icon defaults to be an ImageIcon, since their images
		// draw the disclosure handle.
		HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(openStateImageIcon.getImage(), closedStateImageIcon.getImage(),
				track.getImage(), new Color(197, 216, 202), headersPanel);
		// Starts collapsed, so the table gets the full width until the user opens the column
		// chooser.
		disclosurePane.collapse();
		add(disclosurePane, BorderLayout.EAST);

		SubioPlatform platform = SubioPlatform.getInstance();
		final IRegionManager regionManager = platform.getRegionManager();
		BeanProperty<IRegionManager, IRegion> seiBp = BeanProperty.create("selectedRegion");
		BeanProperty<RegionTabPanel, IRegion> selectedRegionBP = BeanProperty.create("selectedRegion");
		// Each change of the manager's selected region, plus its value at bind time, arrives in
		// setSelectedRegion.
		AutoBinding<IRegionManager, IRegion, RegionTabPanel, IRegion> autoBindingSelectedRegion = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				regionManager, seiBp, this, selectedRegionBP);
		autoBindingSelectedRegion.bind();
	}

	@Override
	public void selectedColumnChanged() {
		// With no region the table is cleared by passing null data and null column names.
		if (region == null) {
			this.tablePanel.changeTableColumn((Object[][]) null, null);
			return;
		}

		try {
			List<SelectableColumnModel> selectedColumnList = new ArrayList<>();
			List<SelectableColumnModel> allColumnList = new ArrayList<>();

			@SuppressWarnings("unchecked")
			DefaultListModel<SelectableColumnModel> listCModel = (DefaultListModel<SelectableColumnModel>) this.columnList.getModel();
			// A single pass collects every column in list order and, separately, the checked
			// subset in the same order.
			for (int i = 0; i < listCModel.getSize(); i++) {
				SelectableColumnModel item = listCModel.getElementAt(i);

				allColumnList.add(item);
				if (item.isSelected()) {
					selectedColumnList.add(item);
				}
			}

			// The full column list, checked and unchecked, is written for the region on every
			// rebuild, so the stored order and checks follow the list. The close call runs in
			// finally even if the update fails.
			RegionDao dao = DaoFactory.createRegionDao();
			try {
				dao.open();
				dao.updateColumns(this.region.getID(), allColumnList.toArray(new SelectableColumnModel[0]));
			} finally {
				dao.close();
			}

			// Two fixed columns come before the checked ones. With 3 checked columns, headerSize
			// is 5 and the names are an empty string, ID and the three column names; data has one
			// row per region entry.
			int headerSize = selectedColumnList.size() + 2;
			String[] columnNames = new String[headerSize];
			Object[][] data = new Object[region.getEntries().length][headerSize];

			// Check row
			columnNames[0] = "";

			// ID
			columnNames[1] = "ID";
			for (int i = 0; i < selectedColumnList.size(); i++) {
				columnNames[i + 2] = selectedColumnList.get(i).getName();
			}

			IBiologicalEntry[] entries = this.region.getEntries();
			for (int i = 0; i < entries.length; i++) {
				// Every row starts unchecked, and its ID column holds the entry's ID.
				data[i][0] = Boolean.FALSE;
				data[i][1] = entries[i].getID();
			}

			int j = 0;
			int k = 0;
			// j counts rows and k is the table column, offset by 2 past the fixed columns. A
			// column ID that matches none of the branches leaves its cell null.
			for (IBiologicalEntry biologicalEntry : this.region.getEntries()) {
				int n = selectedColumnList.size();
				for (int i = 0; i < n; i++) {
					k = i + 2;
					String id = selectedColumnList.get(i).getID();
					if (id.equals("CHROM")) {
						data[j][k] = biologicalEntry.getChrom();
					} else if (id.equals("CHROM_START")) {
						data[j][k] = biologicalEntry.getStart();
					} else if (id.equals("CHROM_END")) {
						data[j][k] = biologicalEntry.getEnd();
					} else if (id.equals("NAME")) {
						data[j][k] = biologicalEntry.getName();
					} else if (id.equals("SCORE")) {
						data[j][k] = biologicalEntry.getScore();
					} else if (id.equals("STRAND")) {
						data[j][k] = biologicalEntry.getStrand().toString();
					} else if (id.equals("BLOCK_SIZES")) {
						// Each block size is end minus start, and the sizes are joined with
						// commas. For example, blocks 10 to 25 and 40 to 60 give 15,20, and an
						// entry without blocks gives an empty string.
						IBiologicalEntry.IBlock[] blocks = biologicalEntry.getBlocks();
						Integer[] sizes = new Integer[blocks.length];
						int l = sizes.length;
						for (int m = 0; m < l; m++) {
							sizes[m] = blocks[m].getEnd() - blocks[m].getStart();
						}
						data[j][k] = sizes.length <= 0 ? "" : StringUtils.join(sizes, ",");
					} else if (id.equals("BLOCK_STARTS")) {
						// Works like the sizes branch but collects the block starts, so the same
						// blocks give 10,40.
						IBiologicalEntry.IBlock[] blocks = biologicalEntry.getBlocks();
						Integer[] sizes = new Integer[blocks.length];
						int l = sizes.length;
						for (int m = 0; m < l; m++) {
							sizes[m] = blocks[m].getStart();
						}
						data[j][k] = sizes.length <= 0 ? "" : StringUtils.join(sizes, ",");
					}
				}
				j++;
			}

			tablePanel.changeTableColumn(data, columnNames);
		} catch (OutOfMemoryError e) {
			LOGGER.log(Level.WARNING, "selectedColumnChanged error.", e);
			OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), "There is not enough memory to correctly display the table in the Region List tab.");
		}
	}

	private void changeListElements(SelectableColumnModel[] column) {
		@SuppressWarnings("unchecked")
		DefaultListModel<SelectableColumnModel> listCModel = (DefaultListModel<SelectableColumnModel>) this.columnList.getModel();
		// Detaches this panel's own listeners, matched by exact class, so the refill below does
		// not rebuild the table and write to the DAO once per added element. Listeners of other
		// classes stay attached.
		ListDataListener[] listeners = listCModel.getListDataListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (MyListDataListener.class == listeners[i].getClass()) {
				listCModel.removeListDataListener(listeners[i]);
			}
		}

		listCModel.clear();

		for (int i = 0; i < column.length; i++) {
			listCModel.addElement(column[i]);
		}

		// A single fresh listener is attached after the refill, and then one rebuild reflects the
		// new list.
		listCModel.addListDataListener(new MyListDataListener());

		selectedColumnChanged();
	}

	public void setSelectedRegion(IRegion selectedRegion) {
		LOGGER.finest("setSelectedRegion in : " + selectedRegion);
		if (selectedRegion == null) {
			setRegion(null);
		} else {
			setRegion(selectedRegion);
		}
		// The table panel receives the region only after the column list and the table have been
		// rebuilt.
		this.tablePanel.setRegion(selectedRegion);
	}

	private class MyListDataListener implements ListDataListener {
		MyListDataListener() {
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			// Any element change, such as a check being toggled, rebuilds the table and stores the
			// columns.
			selectedColumnChanged();
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			selectedColumnChanged();

		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
		}
	}

	private void setRegion(IRegion region) {
		// Stored before the list is refilled, because changeListElements rebuilds the table from
		// this field.
		this.region = region;
		LOGGER.finest("regionID = " + region);
		if (region == null) {
			// With no region the column list is emptied.
			changeListElements(new SelectableColumnModel[0]);
		} else {
			RegionDao dao = DaoFactory.createRegionDao();
			SelectableColumnModel[] columns;
			try {
				dao.open();
				// Loads the columns saved for this region, and the DAO is closed even if loading
				// fails.
				columns = dao.selectColumns(region.getID());
			} finally {
				dao.close();
			}
			changeListElements(columns);
		}
		IDSet.clear();

		selectedColumnChanged();
	}

	public static void main(String[] args) {
		try {
			javax.swing.UIManager.getInstalledLookAndFeels();
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Font font = UIManager.getFont("Menu.font");

		// Gives every font default the menu font's family while keeping each entry's style and
		// size.
		for (Enumeration<Object> propertyNames = UIManager.getDefaults().keys(); propertyNames.hasMoreElements();) {
			Object key = propertyNames.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font f = (Font) value;
				UIManager.put(key, new Font(font.getName(), f.getStyle(), f.getSize()));
			}
		}

		JFrame frame = new JFrame("Region Tab");
		RegionTabPanel mcte = new RegionTabPanel();
		Container ctnr = frame.getContentPane();
		ctnr.add(mcte);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));
		frame.setSize(200, 300);
		frame.setVisible(true);
	}
}
