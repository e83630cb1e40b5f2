/*
 * The top-level plugin frame, with a card panel above a Close button bar. The overview card is
 * built from the model, parameter and config. The details card receives a details model through
 * showDetails, and showOverview switches back. dispose drops the model and parameter, disposes
 * every card that implements Disposable, then disposes the frame.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import jp.elvera.framework.model.Disposable;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class FindCorrelatedRegionsWindow extends JFrame {
    private static final Logger LOG = Logger
        .getLogger(FindCorrelatedRegionsWindow.class.getName());

    private static final String TITLE = "Find Correlated Regions";

    private JPanel cardPanel;

    private CardLayout cardLayout;

    private static final String OVERVIEW_CARD = "Overview";

    private static final String DETAILS_CARD = "Details";

    private FindCorrelatedRegionsDetailsPanel detailsPanel;

    private FindCorrelatedRegionsModel model;

    private FindCorrelatedRegionsParameter parameter;

    private PluginConfigWrapper config;

    /**
     * The icon must be non-null because its image is read immediately; the frame is kept always on
     * top.
     */
    FindCorrelatedRegionsWindow(FindCorrelatedRegionsModel model,
        FindCorrelatedRegionsParameter parameter, ImageIcon icon, PluginConfigWrapper config)
    {
        super(TITLE);
        this.model = model;
        this.parameter = parameter;
        this.config = config;
        this.setIconImage(icon.getImage());
        this.setAlwaysOnTop(true);
        layoutComponents();
    }

    private void layoutComponents() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        cardPanel = createCardPanel();
        contentPane.add(cardPanel);
        contentPane.add(createButtonBar(), BorderLayout.SOUTH);
    }

    /**
     * The card names given here must match those passed to showCard for the switch to find them.
     */
    private JPanel createCardPanel() {
        JPanel panel = new JPanel();
        cardLayout = new CardLayout();
        panel.setLayout(cardLayout);
        panel.add(new FindCorrelatedRegionsOverviewPanel(this, model, parameter, config),
            OVERVIEW_CARD);
        detailsPanel = new FindCorrelatedRegionsDetailsPanel(this, config);
        panel.add(detailsPanel, DETAILS_CARD);
        return panel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        JButton button = new JButton("Close");
        panel.add(button);
        button.addActionListener(new CloseButtonListener(this));
        return panel;
    }

    void showOverview() {
        showCard(OVERVIEW_CARD);
    }

    /**
     * The model is installed before the card is shown, so the details card appears already holding
     * the new data.
     */
    void showDetails(FindCorrelatedRegionsDetailsModel model) {
        detailsPanel.setModel(model);
        showCard(DETAILS_CARD);
    }

    private void showCard(String card) {
        cardLayout.show(cardPanel, card);
    }

    @Override
    public void dispose() {
        LOG.finest("dispose in");
        model = null;
        parameter = null;
        // Only the direct children of the card panel, the overview and details cards, are checked
        // for Disposable.
        Component[] components = cardPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if(component instanceof Disposable){
                ((Disposable)component).dispose();
            }
        }
        super.dispose();
    }

}
