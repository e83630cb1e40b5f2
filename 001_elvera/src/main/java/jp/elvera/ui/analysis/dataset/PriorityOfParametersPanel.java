/*
 * Shows an ordered check-box list of parameters, where a checked entry means the parameter is
 * visible, and reports edits to the owning DataSetTabPanel. setListData fills the list from
 * parameters and getParameterList reads them back in list order. In between, the inner listener
 * copies check states into the parameters as they change and calls priorityParameterChanged.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.model.ParameterImpl;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;

public class PriorityOfParametersPanel extends JPanel {

	private static final long serialVersionUID = -138119963144862129L;

	private final JLabel label = new JLabel("Priority of Parameters");

	private SelectedCheckBoxDnDList list;

	private final DataSetTabPanel tabPanel;
	/**
	 * Kept in a field so setListData can detach and reattach the same listener instance.
	 */
	private MyListDataListener myListDataListener;

	PriorityOfParametersPanel(DataSetTabPanel tabPanel) {
		this.tabPanel = tabPanel;
		initialize();
	}

	@SuppressWarnings("unchecked")
	void initialize() {
		setLayout(new BorderLayout());

		add(label, BorderLayout.NORTH);

		list = new SelectedCheckBoxDnDList(new DefaultListModel<SelectableParameterValue>());

		myListDataListener = new MyListDataListener();
		list.getModel().addListDataListener(myListDataListener);

		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	void setListData(List<ParameterImpl> parameterList) {

		DefaultListModel<SelectableParameterValue> listModel = (DefaultListModel<SelectableParameterValue>) list.getModel();
		// The listener is detached while the model is rebuilt, so clearing and adding entries do
		// not fire priorityParameterChanged once per element.
		listModel.removeListDataListener(this.myListDataListener);
		listModel.removeAllElements();
		for (int i = 0, n = parameterList.size(); i < n; i++) {
			ParameterImpl parameter = parameterList.get(i);
			listModel.addElement(new SelectableParameterValue(parameter, Boolean.valueOf(parameter.isVisible())));
			// Scrolling to each new index leaves the view showing the last entry once the loop
			// ends.
			list.ensureIndexIsVisible(i);
		}
		listModel.addListDataListener(this.myListDataListener);
	}

	@SuppressWarnings("unchecked")
	List<ParameterImpl> getParameterList() {
		List<ParameterImpl> parameterList = new ArrayList<>();
		DefaultListModel<SelectableParameterValue> listModel = (DefaultListModel<SelectableParameterValue>) list.getModel();

		for (int i = 0; i < listModel.getSize(); ++i) {
			SelectableParameterValue item = listModel.getElementAt(i);
			ParameterImpl parameter = item.getParameter();
			// Each check state is written back before the parameter is returned, so callers get
			// visible flags that match the list.
			parameter.setVisible(item.isSelected());
			parameterList.add(parameter);
		}

		return parameterList;
	}

	class MyListDataListener implements ListDataListener {
		@Override
		public void contentsChanged(ListDataEvent e) {

			int start = e.getIndex0();
			int end = e.getIndex1();

			@SuppressWarnings("unchecked")
			DefaultListModel<SelectableParameterValue> listModel = (DefaultListModel<SelectableParameterValue>) list.getModel();

			// index0 and index1 bound an inclusive range, so a single changed entry gives start
			// equal to end.
			for (int i = start; i <= end; ++i) {
				SelectableParameterValue item = listModel.getElementAt(i);
				ParameterImpl parameter = item.getParameter();
				parameter.setVisible(item.isSelected());
			}

			// With a null tabPanel, check changes still reach the parameters but nothing is
			// notified.
			if (tabPanel != null)
				tabPanel.priorityParameterChanged();
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			if (tabPanel != null)
				tabPanel.priorityParameterChanged();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
		}
	}
}
