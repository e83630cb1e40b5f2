/*
 * Shows the parameters of a data set as an ordered list of selectable entries and keeps each
 * ParameterImpl's visibility in step with its entry. setListData loads the list with the model
 * listener detached, so a bulk load is not reported. After that, changes reported by the model
 * update visibility and call priorityParameterChanged on the shared DataSetTabPanel.
 * getParameterList reads the entries back in list order and writes each entry's selection into its
 * parameter's visibility.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.model.ParameterImpl;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;

public class PriorityOfParmetersPanel extends JPanel {

    private static final long serialVersionUID = -138119963144862129L;

    private final JLabel label = new JLabel("Priority of Parameters");
    
    private JPanel parametersPanel;

    private SelectedCheckBoxDnDList list;
    
    /**
     * Receives priorityParameterChanged calls. It may be null, and every call on it is guarded, so
     * the panel also works on its own.
     */
    private final DataSetTabPanel tabPanel;
    
    /**
     * Kept in a field so setListData can detach and reattach this same instance.
     */
    private MyListDataListener myListDataListener;
    
    PriorityOfParmetersPanel(DataSetTabPanel tabPanel) {
        this.tabPanel = tabPanel;
        initialize();
    }
    
    void initialize() {
        this.setLayout(new BorderLayout());

        add(label, BorderLayout.NORTH);

        {
            parametersPanel = new JPanel();
            parametersPanel.setLayout(new BorderLayout());
            parametersPanel.setBorder(new LineBorder(Color.BLACK, 1));
            
            {
                JScrollPane columnsScrollPanel = new JScrollPane();

                // The model is a DefaultListModel, and setListData, getParameterList and the
                // listener all cast to that type, so a model of another type would make them throw
                // ClassCastException.
                list = new SelectedCheckBoxDnDList(new DefaultListModel());
                columnsScrollPanel.setViewportView(list);
                parametersPanel.add(columnsScrollPanel, BorderLayout.CENTER);
            }
            
            myListDataListener = new MyListDataListener();
            // From here on, every change to the model reaches the listener unless it has been
            // detached.
            list.getModel().addListDataListener(myListDataListener);
            
            add(parametersPanel, BorderLayout.CENTER);
        } // parametersPanel
        
    }
    
    void setListData(List<ParameterImpl> parameterList) {
        DefaultListModel listModel = ((DefaultListModel)(list.getModel()));
        // Detached during the reload so that adding the new entries does not fire intervalAdded
        // and call priorityParameterChanged once per parameter.
        listModel.removeListDataListener(myListDataListener);
        listModel.removeAllElements();
        int n = parameterList.size();
        for (int i = 0; i < n; i++) {
            ParameterImpl parameter = parameterList.get(i);
            // Each entry starts selected exactly when its parameter is visible; for example, a
            // hidden parameter shows up unselected.
            listModel.addElement(
                    new SelectableParameternValue(parameter, parameter.isVisible()));
            // Scrolls to each row as it is added, so the last row is in view after the loop.
            list.ensureIndexIsVisible(i);
        }
        // Reattached only after the whole load, so only later changes are reported.
        listModel.addListDataListener(myListDataListener);
    }
    
    /**
     * Builds a new list in the model's current order and, as a side effect, sets each parameter's
     * visibility from its entry's selection. The ParameterImpl objects returned are the same ones
     * setListData stored in the entries.
     */
    List<ParameterImpl> getParameterList() {
        List<ParameterImpl> parameterList = new ArrayList<ParameterImpl>();
        DefaultListModel listModel = ((DefaultListModel)(list.getModel()));
        for (int i = 0; i < listModel.getSize(); i++) {
            SelectableParameternValue item
                = (SelectableParameternValue)(listModel.getElementAt(i));
            
            ParameterImpl parameter = item.getParameter();
            parameter.setVisible(item.isSelected());
            parameterList.add(parameter);
        }

        return parameterList;
    }
    
    /**
     * リストの変更をパラメータの表示状態とタブパネルに反映する.
     */
    class MyListDataListener implements ListDataListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void contentsChanged(ListDataEvent e) {
            // Index0 to Index1 is an inclusive range, which is why the loop uses <=; when a single
            // row changes, both are equal.
            int start = e.getIndex0();
            int end = e.getIndex1();
            DefaultListModel listModel = ((DefaultListModel)(list.getModel()));
            for (int i = start; i <= end; i++) {
                SelectableParameternValue item
                    = (SelectableParameternValue)(listModel.getElementAt(i));
                ParameterImpl parameter = item.getParameter();
                parameter.setVisible(item.isSelected());
            }
            
            // Called once per event, after every row in the range has been updated.
            if (tabPanel != null) tabPanel.priorityParameterChanged();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void intervalAdded(ListDataEvent e) {
            // Added rows are not copied into parameter visibility here; only the tab panel is
            // told.
            if (tabPanel != null) tabPanel.priorityParameterChanged();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void intervalRemoved(ListDataEvent e) {
        }
    }
    
    /**
     * Opens an empty frame under the system look and feel; this panel is not added to it.
     */
    public static void main(String [] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Every Font default is replaced by one in the menu font's family that keeps its
                // own style and size; for example, a bold 12-point font stays bold and 12-point.
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font base = (Font)value;
                        UIManager.put(
                                key, new Font(menuFont.getName(), base.getStyle(),
                                        base.getSize()));
                    }
                }
                
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                
            }
        });
        
    }

}
