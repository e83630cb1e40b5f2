/*
 * Top-level frame that holds the overview and details panels as two cards above a Close button
 * bar, and switches between them. The overview panel receives the model and parameter. The details
 * panel is created empty and gets its model only through showDetails, which sets it before showing
 * the card. dispose lets each Disposable card release its resources before the frame itself is
 * disposed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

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
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsDetailsModel;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsModel;
import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsParameter;

public class FindMiRNATargetsWindow extends JFrame {
    private static final Logger logger = Logger.getLogger(FindMiRNATargetsWindow.class.getName());

    private static final String TITLE = "Find miRNA Targets";

    private FindMiRNATargetsModel model;
    private FindMiRNATargetsParameter parameter;

    private JPanel cardPanel;
    private CardLayout cardLayout;
    private static final String OVERVIEW_CARD = "Overview";
    private static final String DETAILS_CARD = "Details";
    private FindMiRNATargetsDetailsPanel detailsPanel;

    public FindMiRNATargetsWindow(FindMiRNATargetsModel model, FindMiRNATargetsParameter parameter, ImageIcon icon) {
        super(TITLE);
        // icon must be non-null; the frame is kept above other windows.
        this.setIconImage(icon.getImage());
        this.setAlwaysOnTop(true);
        this.model = model;
        this.parameter = parameter;
        initLayout();
    }

    private void initLayout() {
        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());
        // cardPanel is kept as a field because showCard and dispose both need it.
        cardPanel = createCards();
        container.add(cardPanel);
        container.add(createButtonBar(), BorderLayout.SOUTH);
    }

    private JPanel createCards() {
        JPanel cardPanel = new JPanel();
        // cardLayout is kept for showCard; the overview card is added first, so it is the one
        // shown initially.
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);
        cardPanel.add(new FindMiRNATargetsOverviewPanel(this, model, parameter), OVERVIEW_CARD);
        detailsPanel = new FindMiRNATargetsDetailsPanel(this);
        cardPanel.add(detailsPanel, DETAILS_CARD);
        return cardPanel;
    }

    private JPanel createButtonBar() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        JButton button = new JButton("Close");
        panel.add(button);
        button.addActionListener(new WindowCloseListener(this));
        return panel;
    }

    void showOverview() {
        showCard(OVERVIEW_CARD);
    }

    void showDetails(FindMiRNATargetsDetailsModel detailsModel) {
        // The model is installed before the card is shown, so the details table never shows the
        // previous model's rows.
        detailsPanel.setModel(detailsModel);
        showCard(DETAILS_CARD);
    }

    private void showCard(String cardKey) {
        cardLayout.show(cardPanel, cardKey);
    }

    @Override
    public void dispose() {
        logger.finest("dispose in");
        model = null;
        parameter = null;
        // Only cards that implement Disposable are told to release their resources; the others are
        // left to super.dispose.
        for (Component component : cardPanel.getComponents()) {
            if (component instanceof Disposable) {
                ((Disposable) component).dispose();
            }
        }
        super.dispose();
    }
}
