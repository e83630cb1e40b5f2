/*
 * Shows one normalize step as a collapsible block: a header with a disclosure toggle and a name
 * label, and the current model's plugin component in the centre. Setting a model fires a property
 * change, which the bindings use to copy its expanded flag to the toggle and tie its name to the
 * label; the plugin component is then swapped. Clicks on the toggle are only reported as expand or
 * collapse events to the registered disclosure listeners, and the panel itself changes neither the
 * model nor its layout.
 */
package jp.elvera.ui.analysis.setup.normalizeorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

public class NormalizeDisplayPanel extends JPanel {

    private static final long serialVersionUID = -218834267971159083L;

    private JPanel headerPanel;
    private JToggleButton disclosureToggleButton;
    private JLabel nameLabel;
    private NormalizeDisplayModel normalizeDisplayModel;
    
    public NormalizeDisplayPanel() {
        initialize();
        initializeBindings();
        // The button's selection has already flipped when this runs, so selected means the user
        // asked to expand. Because setSelected does not fire action events, syncing the toggle
        // from a new model does not reach these listeners.
        disclosureToggleButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (disclosureToggleButton.isSelected()) {
                    final DisclosureEvent de = new DisclosureEvent(NormalizeDisplayPanel.this, DisclosureEvent.Type.EXPAND);
                    for (DisclosureListener listener : listenerList.getListeners(DisclosureListener.class)) {
                        listener.disclosureExpanding(de);
                    }
                }
                else {
                    final DisclosureEvent de = new DisclosureEvent(NormalizeDisplayPanel.this, DisclosureEvent.Type.COLLAPSE);
                    for (DisclosureListener listener : listenerList.getListeners(DisclosureListener.class)) {
                        listener.disclosureCollapsing(de);
                    }
                }
            }
        });
    }

    private void initialize() {
        setLayout(new BorderLayout());

        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        //  Header Panel
        headerPanel = new JPanel(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);

        //  Disclosure Toggle Button
        disclosureToggleButton = new JToggleButton(UIManager.getIcon("subio.disclosureCollapsedIcon"), true);
        headerPanel.add(disclosureToggleButton, BorderLayout.WEST);
        disclosureToggleButton.setBorderPainted(false);
        disclosureToggleButton.setContentAreaFilled(false);
        disclosureToggleButton.setFocusable(false);
        disclosureToggleButton.setFocusPainted(false);

        disclosureToggleButton.setSelectedIcon(UIManager.getIcon("subio.disclosureExpandedIcon"));
        disclosureToggleButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        //  Name Label
        nameLabel = new JLabel();
        headerPanel.add(nameLabel, BorderLayout.CENTER);
        // The minimum height keeps the header row visible when the panel is squeezed: the header's
        // preferred height plus 3 pixels, with no width limit.
        setMinimumSize(new Dimension(0, headerPanel.getPreferredSize().height + 3));
    }

    private void initializeBindings() {
        final Property<NormalizeDisplayPanel, NormalizeDisplayModel> seriesProperty = BeanProperty.create("normalizeDisplayModel");
        // Runs whenever setNormalizeDisplayModel fires its change; a null model leaves the toggle
        // as it was.
        seriesProperty.addPropertyStateListener(this, new PropertyStateListener() {

            public void propertyStateChanged(PropertyStateEvent pse) {
                final NormalizeDisplayModel series = (NormalizeDisplayModel) pse.getNewValue();
                if (series != null) {
                    disclosureToggleButton.setSelected(series.isExpanded());
                }
            }
        });
        final Property<NormalizeDisplayPanel, String> seriesNameProperty = BeanProperty.create("normalizeDisplayModel.name");
        final Property<JLabel, String> labelTextProperty = BeanProperty.create("text");
        // READ_WRITE ties the nested path normalizeDisplayModel.name to the label text, so a new
        // or renamed model updates the label, and a change to the label's text is written back to
        // the model's name.
        final Binding<NormalizeDisplayPanel, String, JLabel, String> seriesNameBinding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, seriesNameProperty, nameLabel, labelTextProperty);
        seriesNameBinding.bind();
    }

    public NormalizeDisplayModel getNormalizeDisplayModel() {
        return normalizeDisplayModel;
    }

    public void setNormalizeDisplayModel(NormalizeDisplayModel series) {
        final NormalizeDisplayModel oldValue = this.normalizeDisplayModel;
        this.normalizeDisplayModel = series;
        // Fired before the components are swapped, so toggle and label already reflect the new
        // model. Both the model passed in and the one it replaces need a non-null plugin, because
        // getComponent is called on it.
        firePropertyChange("normalizeDisplayModel", oldValue, this.normalizeDisplayModel);

        if (oldValue != null) {
            // Removes whichever component the old model's plugin returns at this moment.
            remove(oldValue.getPlugin().getComponent());
        }
        if (series != null) {
            add(series.getPlugin().getComponent(), BorderLayout.CENTER);
        }
        revalidate();
    }

    public void addDisclosureListener(DisclosureListener listener) {
        // Kept in JComponent's listener list under DisclosureListener, where the toggle's action
        // listener looks them up.
        listenerList.add(DisclosureListener.class, listener);
    }

    public void removeDisclosureListner(DisclosureListener listener) {
        listenerList.remove(DisclosureListener.class, listener);
    }
}
