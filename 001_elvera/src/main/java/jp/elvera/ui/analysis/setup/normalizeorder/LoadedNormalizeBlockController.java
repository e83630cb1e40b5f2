/*
 * Provides the list controller for the ordered normalize steps, registered under the key NAME,
 * together with a main method that shows it bound to a LoadedNormalizeBlockTable. The demo
 * registers the controller and an observable list of NormalizeDisplayModel entries in the
 * ApplicationContext and reads both back by the same keys. It then hands the list to the
 * controller, binds each entry to a table row and prints the controller's selection as it changes.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jp.elvera.application.ApplicationContext;
import jp.elvera.application.ListController;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.normalize.Centering;
import jp.elvera.normalize.LogTransformation;
import jp.elvera.normalize.LowSignalCutoff;
import jp.elvera.ui.component.ComponentUtilities;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.swingbinding.JTableBinding;

/**
 * Adds only the lookup key and the demo; list handling and binding come from ListController.
 */
public class LoadedNormalizeBlockController extends
        ListController<NormalizeDisplayModel> {

    /**
     * 名称（オーダーコントローラ）
     */
    public static final String NAME = "normalizeController";

    /**
     * 動作確認用メインメソッド
     * @param args 引数群
     */
    public static void main(String[] args) {
        // All Swing setup runs on the event dispatch thread through invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ComponentUtilities.installDefaults();

                final ObservableList<NormalizeDisplayModel> pluginList = ObservableCollections
                        .observableList(new ArrayList<NormalizeDisplayModel>());
                ApplicationContext context = ApplicationContext.getInstance();
                // The keys used here, NAME and "pluginList", must match the lookups further down,
                // or those lookups return null.
                context.getControllerMap().put(NAME, new LoadedNormalizeBlockController());
                context.getModelMap().put("pluginList", pluginList);

                NormalizeDisplayModel normalize1 = new NormalizeDisplayModel();
                // Each entry wraps one plugin and takes the plugin's label as its display name.
                INormalizePlugin plugin1 = new LogTransformation();
                normalize1.setPlugin(plugin1);
                normalize1.setName(plugin1.getLabel());
                pluginList.add(normalize1);

                NormalizeDisplayModel normalize2 = new NormalizeDisplayModel();
                INormalizePlugin plugin2 = new LowSignalCutoff();
                normalize2.setPlugin(plugin2);
                normalize2.setName(plugin2.getLabel());
                pluginList.add(normalize2);

                NormalizeDisplayModel normalize3 = new NormalizeDisplayModel();
                INormalizePlugin plugin3 = new Centering();
                normalize3.setPlugin(plugin3);
                normalize3.setName(plugin3.getLabel());
                // This third entry starts collapsed, so the renderer sizes its row to the panel's
                // minimum height instead of its preferred height.
                normalize3.setExpanded(false);
                pluginList.add(normalize3);

                JFrame frame = new JFrame();
                final LoadedNormalizeBlockTable table = new LoadedNormalizeBlockTable();
                final JScrollPane scrollPane = new JScrollPane(table);
                frame.add(scrollPane);

                // These lookups rely on getInstance returning the same context that was filled
                // above.
                ApplicationContext loadContext = ApplicationContext
                        .getInstance();
                final LoadedNormalizeBlockController controller = (LoadedNormalizeBlockController) loadContext
                        .getControllerMap().get(
                                LoadedNormalizeBlockController.NAME);
                ObservableList<NormalizeDisplayModel> loadedPluginList = (ObservableList<NormalizeDisplayModel>) loadContext
                        .getModelMap().get("pluginList");

                // The list is handed to the controller before the table binding is created from
                // it.
                controller.setList(loadedPluginList);
                // READ_ONCE copies the source values into the table once, at bind time, and does
                // not follow later changes.
                JTableBinding tb = controller
                        .createJTableBinding(AutoBinding.UpdateStrategy.READ_ONCE, table);
                // The column's values come from each element's "model" property, and the header
                // text is left empty; the table's getColumnClass then routes every cell to the
                // normalize renderer and editor.
                tb.addColumnBinding(
                        (Property) BeanProperty.create("model"))
                        .setColumnName("");
                controller.addBinding(tb);
                controller.bind();

                JButton button = new JButton("Push Me");
                frame.add(button, BorderLayout.NORTH);
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Selects row 0, column 0 without toggling or extending the current
                        // selection.
                        table.changeSelection(0, 0, false, false);
                        scrollPane.updateUI();
                    }
                });

                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);

                // Listens for changes of the controller's selectedElement property. The new value
                // is null when nothing is selected, so the prints run only for an actual
                // selection.
                BeanProperty.create("selectedElement")
                        .addPropertyStateListener(controller,
                                new PropertyStateListener() {
                                    /**
                                     * {@inheritDoc}
                                     */
                                    public void propertyStateChanged(
                                            PropertyStateEvent pse) {
                                        NormalizeDisplayModel model = (NormalizeDisplayModel) pse
                                                .getNewValue();
                                        if (model != null) {
                                            System.out.println("selected:"
                                                    + model.name);
                                            // Prints the table's selected row and the controller's
                                            // selected index next to each other so the two views
                                            // of the selection can be compared.
                                            System.out.println("selected row:"
                                                    + table.getSelectedRow());
                                            System.out
                                                    .println("selected controller:"
                                                            + controller
                                                                    .getSelectedIndex());
                                        }
                                    }
                                });
            }
        });
    }

}
