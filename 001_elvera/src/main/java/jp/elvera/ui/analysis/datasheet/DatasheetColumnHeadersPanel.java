/*
 * Builds a panel with a toolbar of two buttons above a scrolling stack of three checkbox lists:
 * symbol column, default values and flags. Each list's model reports content changes and additions
 * to an optional ColumnMediator through selectedColumnChanged, and both buttons notify it too. The
 * mediator stays null until setMediator is called, so every notification is guarded and events
 * before then are dropped. Callers read the checked items of each list through the getters, which
 * scan the list models.
 */
package jp.elvera.ui.analysis.datasheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.framework.model.ISelectable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.analysis.ColumnColleague;
import jp.elvera.ui.analysis.ColumnMediator;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;
import jp.elvera.ui.component.NormalizeBlockPanel;

/**
 * このクラスは、Datasheetの列ヘッダの表示に対応するUIクラスです。
 *
 */
public class DatasheetColumnHeadersPanel extends JPanel implements ColumnColleague {
	private static final long serialVersionUID = 7569678764216893773L;
	
	//-------------------
	// UI部品に関する変数を定義します。
	private JPanel toolBarPanel;
	private JToolBar toolBar;
	private JButton checkSelectedButton;
	private JButton clearSelectedButton;
	/**
	 * Each of the three lists is wrapped in its own NormalizeBlockPanel, and the public getters
	 * hand out both the list models and those wrapping panels.
	 */
	private SelectedCheckBoxDnDList defultValuesList;
	private SelectedCheckBoxDnDList flagsList;
	private SelectedCheckBoxDnDList symbolColumnList;
	
	/**
	 * 値が変更された場合に、Mediatorに通知するための変数です。
	 */
	private ColumnMediator mediator;
	
	private NormalizeBlockPanel defaltValuePanel;
	private NormalizeBlockPanel flagsPanel;
	private NormalizeBlockPanel symbolColumnPanel;
	
	/**
	 * コンストラクタです。
	 */
	DatasheetColumnHeadersPanel() {
		// Every UI part, including the three lists, is created here, so the getters and the button
		// actions can rely on non-null fields once construction finishes.
		initialize();
	}
	
	/**
	 * このウインドウクラスを初期化します。
	 */
	private void initialize() {
		BorderLayout thisLayout = new BorderLayout();
		this.setLayout(thisLayout);
		{
			toolBarPanel = new JPanel();
			this.add(toolBarPanel, BorderLayout.NORTH);
			BorderLayout toolBarPanelLayout = new BorderLayout();
			toolBarPanel.setLayout(toolBarPanelLayout);
			{
				toolBar = new JToolBar();
				toolBar.setFloatable(false);
				toolBarPanel.add(toolBar, BorderLayout.CENTER);
				{
					// UIManager.getIcon returns null for a key that is not installed, in which
					// case the button is built without an icon.
					checkSelectedButton = new JButton(UIManager.getIcon("subio.checkSelectedIcon"));
					toolBar.add(checkSelectedButton);
					checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
					checkSelectedButton.setToolTipText("Check Selected");
					checkSelectedButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {						
							// All three lists are updated before the mediator is told once, so it
							// sees the combined result rather than a partial one.
							symbolColumnList.checkSelected();
							defultValuesList.checkSelected();
							flagsList.checkSelected();
							
							if(mediator != null) {
								mediator.selectedColumnChanged();
							}
						}
					});
				}
				{
					clearSelectedButton = new JButton(UIManager.getIcon("subio.clearSelectedIcon"));
					toolBar.add(clearSelectedButton);
					clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
					clearSelectedButton.setToolTipText("Clear Selected");
					clearSelectedButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// All three lists are cleared before the single mediator call, in the
							// same order as the check action.
							symbolColumnList.clearSelected();
							defultValuesList.clearSelected();
							flagsList.clearSelected();
							
							if(mediator != null) {
								mediator.selectedColumnChanged();
							}
						}
					});
				}
			}
		}
		{
			JScrollPane columnsScrollPanel = new JScrollPane();
			JPanel columnsPanel = new JPanel();
			// A vertical BoxLayout stacks the three blocks top to bottom inside the scroll pane.
			columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.Y_AXIS));
			columnsScrollPanel.setViewportView(columnsPanel);
			columnsPanel.setBackground(Color.white);
			FrameworkComponentUtilities.updateScrollBarUnitIncrement(columnsScrollPanel);
			this.add(columnsScrollPanel, BorderLayout.CENTER);
			{
				// getCheckedValuesList casts each model to DefaultListModel, so these lists must
				// keep a DefaultListModel.
				symbolColumnList = new SelectedCheckBoxDnDList(new DefaultListModel());
				// Each model gets its own listener instance, but all of them report to the same
				// mediator field, so a later setMediator also takes effect for these listeners.
				symbolColumnList.getModel().addListDataListener(new MyListDataListener());
				symbolColumnPanel = new NormalizeBlockPanel("Symbol Column", symbolColumnList);
				columnsPanel.add(symbolColumnPanel);
			}
			{
				defultValuesList = new SelectedCheckBoxDnDList(new DefaultListModel());
				defultValuesList.getModel().addListDataListener(new MyListDataListener());
				defaltValuePanel = new NormalizeBlockPanel("Default Values", defultValuesList);
				columnsPanel.add(defaltValuePanel);
			}
			{
				flagsList = new SelectedCheckBoxDnDList(new DefaultListModel());
				flagsList.getModel().addListDataListener(new MyListDataListener());
				flagsPanel = new NormalizeBlockPanel("Flags", flagsList);
				columnsPanel.add(flagsPanel);
			}
			
			// Glue takes up spare vertical space so the blocks stay packed at the top when the
			// viewport is taller than they are.
			columnsPanel.add(Box.createGlue());
		}
	}
	
	/**
	 * 選択されたDefaltValuesのリストを返却します。
	 * @return 選択されたDefaltValuesのリスト
	 */
	List<ISelectable> getSelectedDefaultValuesList() {
		return getCheckedValuesList(defultValuesList);
	}
	
	/**
	 * 選択されたFlagsのリストを返却します。
	 * @return 選択されたFlagsのリスト
	 */
	List<ISelectable> getSelectedFlagsList() {
		return getCheckedValuesList(flagsList);
	}
	
	/**
	 * 選択されたSymbolColumnのリストを返却します。
	 * @return 選択されたSymbolColumnのリスト
	 */
	List<ISelectable> getSelectedSymbolColumnList() {
		return getCheckedValuesList(symbolColumnList);
	}
	
	/**
	 * 指定されたJListから選択状態になっているリストを検索して返却します。
	 * @param list 検索対象のJList
	 * @return 選択されているリスト
	 */
	private List<ISelectable> getCheckedValuesList(JList list) {
		// Walks the model in index order and keeps each element whose isSelected is true; with [a
		// checked, b, c checked] it returns [a, c], and it returns an empty list when nothing is
		// checked. Every element is cast to ISelectable, so the model must hold only ISelectable
		// items.
		List<ISelectable> valueList = new ArrayList<ISelectable>();
		
		DefaultListModel listModel = (DefaultListModel) list.getModel();
		for(int i=0; i<listModel.getSize(); i++) {
			ISelectable item = ((ISelectable) listModel.getElementAt(i));
			
			if(item.isSelected()) {
				valueList.add(item);
			}
		}
		
		return valueList;
	}

	/**
	 *  値が変更された場合にMediatorに通知するために、Mediatorを設定します。
	 *  @param mediator カラム用のMediator
	 */
	public void setMediator(ColumnMediator mediator) {
		this.mediator = mediator;
	}
	
	/**
	 * Additions and content changes notify the mediator, but intervalRemoved does nothing, so
	 * removing items from a list does not report a selection change.
	 */
	class MyListDataListener implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {
			if(mediator != null) {
				mediator.selectedColumnChanged();
			}
		}
		
		public void intervalAdded(ListDataEvent e) {
			if(mediator != null) {
				mediator.selectedColumnChanged();
			}
		}
		
		public void intervalRemoved(ListDataEvent e) {
		}
	}
	
	/**
	 * DefultValuesListのListModelを返却します。
	 * @return DefultValuesListのListModel
	 */
	public ListModel getDefultValuesListModel() {
		// Returns the live model, so elements added through it fire intervalAdded and reach the
		// mediator.
		return defultValuesList.getModel(); 
	}
	
	/**
	 * FlagsListのListModelを返却します。
	 * @return FlagsListのListModel
	 */
	public ListModel getFlagsListModel() {
		return flagsList.getModel();
	}
	
	/**
	 * SymbolColumnListのListModelを返却します。
	 * @return SymbolColumnListのListModel
	 */
	public ListModel getSymbolColumnListModel() {
		return symbolColumnList.getModel();
	}
	
	/**
	 * DefaltValuePanelを返却します。
	 * @return DefaltValuePanel
	 */
	public NormalizeBlockPanel getDefaltValuePanel() {
		return defaltValuePanel;
	}
	
	/**
	 * FlagsPanelを返却します。
	 * @return FlagsPanel
	 */
	public NormalizeBlockPanel getFlagsPanel() {
		return flagsPanel;
	}
	
	/**
	 * SymbolColumnPanelを返却します。
	 * @return SymbolColumnPanel
	 */
	public NormalizeBlockPanel getSymbolColumnPanel() {
		return symbolColumnPanel;
	}
	
	/**
	 * テスト用に本ウインドウを表示します。
	 */
	public static void main(String[] args) {
		// Demo entry point; no default close operation is set, so closing the frame only hides it.
		final JFrame frame = new JFrame("DatasheetColumnHeader");
		final DatasheetColumnHeadersPanel headersPanel = new DatasheetColumnHeadersPanel();
		
		Container ctnr = frame.getContentPane();
		ctnr.add(headersPanel);
		
		// The content pane is switched to a vertical BoxLayout after the panel has been added to
		// it.
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

		frame.setSize(300, 200);
		frame.setVisible(true);
	}
}
