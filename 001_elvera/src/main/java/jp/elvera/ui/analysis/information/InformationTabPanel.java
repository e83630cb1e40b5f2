/*
 * Shows the information tab, with an images panel filling the center and a collapsible
 * notes-and-files pane along the bottom. Three read-only bindings to the platform's series manager
 * drive it. The manager's selected element's selected dataset goes to setSelectedDataset, the
 * selected element itself goes to setSeries, and its locked flag goes to setLocked. Each change of
 * the manager's selection therefore refreshes the child panels, and a main method opens the panel
 * alone in a frame.
 */
package jp.elvera.ui.analysis.information;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.VerticalDisclosurePane;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.SeriesImpl;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

public class InformationTabPanel extends JPanel {
	private static final long serialVersionUID = -3364085287638526884L;
	private ImagesPanel imagePanel;
	private NotesFilesPanel notesPanel;
	private VerticalDisclosurePane notesPane;

	public InformationTabPanel() {
		initialize();
	}

	/**
	 * This method initializes this
	 *
	 */
	void initialize() {
		this.setLayout(new BorderLayout());
		JPanel imagesPanelPanel = new JPanel();
		imagesPanelPanel.setLayout(new BorderLayout());
		// The leading spaces indent the caption, and the empty border adds 5 pixels below it.
		JLabel l = new JLabel("  Images & Parameters");
		l.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		imagesPanelPanel.add(l, BorderLayout.NORTH);
		imagePanel = new ImagesPanel();
		imagesPanelPanel.add(imagePanel, BorderLayout.CENTER);
		add(imagesPanelPanel, BorderLayout.CENTER);
		notesPanel = new NotesFilesPanel();
		notesPane = new VerticalDisclosurePane("Notes & Files", notesPanel);
		// Lets the disclosure pane grow without limit when it is laid out.
		notesPane.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		add(notesPane, BorderLayout.SOUTH);

		// Only the heights are fixed here, 150 for images and 120 for notes, and each panel keeps
		// its own preferred width. The images panel sits in CENTER, so it takes whatever height
		// the notes pane in SOUTH leaves.
		imagePanel.setPreferredSize(new Dimension(imagePanel.getPreferredSize().width, 150));
		notesPanel.setPreferredSize(new Dimension(notesPanel.getPreferredSize().width, 120));

		SubioPlatform platform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = platform.getSeriesManager();
		// This is a nested property path, so the value changes when either the manager's selected
		// element or that element's selected dataset changes.
		BeanProperty<ISeriesManager, DatasetImpl> bp1 = BeanProperty.create("selectedElement.selectedDataset");
		BeanProperty<InformationTabPanel, DatasetImpl> seriesTabPanel_selectedDatasetBeanProperty = BeanProperty.create("selectedDataset");
		// The READ strategy copies from source to target only, once at bind time and again on each
		// source change. setSelectedDataset is therefore called, but this panel's value is never
		// read back.
		AutoBinding<ISeriesManager, DatasetImpl, InformationTabPanel, DatasetImpl> autoBinding1 = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ, seriesManager, bp1, this, seriesTabPanel_selectedDatasetBeanProperty);
		autoBinding1.bind();
		BeanProperty<ISeriesManager, ISeries> bp2 = BeanProperty.create("selectedElement");
		BeanProperty<InformationTabPanel, ISeries> seriesTabPanel_seriesBeanProperty = BeanProperty.create("series");
		AutoBinding<ISeriesManager, ISeries, InformationTabPanel, ISeries> autoBinding2 = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, bp2,
				this, seriesTabPanel_seriesBeanProperty);
		autoBinding2.bind();

		BeanProperty<ISeriesManager, Boolean> isLockBp = BeanProperty.create("selectedElement.locked");
		BeanProperty<InformationTabPanel, Boolean> isLockSdBp = BeanProperty.create("locked");
		AutoBinding<ISeriesManager, Boolean, InformationTabPanel, Boolean> autoBindingSetIsLock = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
				seriesManager, isLockBp, this, isLockSdBp);
		autoBindingSetIsLock.bind();

	}

	public static void main(String[] args) {
		// Builds the demo frame on the event dispatch thread.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					javax.swing.UIManager.getInstalledLookAndFeels();
					javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Font font = UIManager.getFont("Menu.font");

				// Replaces every font in the UI defaults with one in the menu font's family while
				// keeping each entry's own style and size. For example, a bold 12-point default
				// becomes a bold 12-point font in the menu family.
				for (Enumeration<Object> propertyNames = UIManager.getDefaults().keys(); propertyNames.hasMoreElements();) {
					Object key = propertyNames.nextElement();
					Object value = UIManager.get(key);
					if (value instanceof Font) {
						Font f = (Font) value;
						UIManager.put(key, new Font(font.getName(), f.getStyle(), f.getSize()));
					}
				}

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setPreferredSize(new Dimension(600, 400));
				Container contentPane = frame.getContentPane();
				contentPane.add(new InformationTabPanel());
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * @param selectedDataset the selectedDataset to set
	 */
	public void setSelectedDataset(DatasetImpl selectedDataset) {
		// Forwards the dataset, which may be null, to the images panel.
		imagePanel.selectionChanged(selectedDataset);
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(ISeries series) {
		// The cast requires the series to be a SeriesImpl or null; any other ISeries
		// implementation throws ClassCastException.
		notesPanel.selectionChanged((SeriesImpl) series);
		// With no series selected the images panel is also given null, so both child panels are
		// cleared together.
		if (series == null) {
			imagePanel.selectionChanged(null);
		}
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(Boolean locked) {
		// Forwarded to the notes panel, which makes the notes and files read-only and shows a lock
		// icon on both labels when the value is true.
		notesPanel.setLock(locked);
	}
}
