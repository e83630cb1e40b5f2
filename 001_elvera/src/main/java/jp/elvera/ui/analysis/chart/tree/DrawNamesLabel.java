/*
 * A transparent label that draws each measurement name as one text row, centered in an
 * equal-height horizontal tile of the component. Names arrive through setNames or through
 * zoomChanged, which gathers the leaf names of the zoom model's current node. While painting, a
 * name is replaced by its gene name when the selected series' platform map has an entry for it.
 * The constructor repaints whenever that gene-name map path changes on the series manager, so the
 * drawn names follow the selected platform.
 */
package jp.elvera.ui.analysis.chart.tree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SubioTreeNode;

import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

/**
 * A label to draw names of selected measurements.
 */
class DrawNamesLabel extends JLabel implements MeasurementTreeZoomEventListener {

	/** names of measurements */
	String[] names;

	/**
	 * Constructor.
	 */
	DrawNamesLabel() {
		super();
		this.setOpaque(false);
		// Watches the nested path from the selected series through its platform to the gene-name
		// map, so switching series or platform triggers a repaint.
		Property<ISeriesManager, Map<String, String>> property = BeanProperty.create("selectedElement.platform.geneNameMap");
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		property.addPropertyStateListener(seriesManager, new PropertyStateListener(){
			public void propertyStateChanged(PropertyStateEvent pse) {
				repaint();
			}});

	}

	/**
	 * Set the measurement names.
	 *
	 * @param names measurement names
	 */
	public void setNames(String[] names) {
		this.names = names;
		this.repaint();
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;

		// Returns before any platform lookup, so a label with no names draws nothing at all.
		if(names == null || names.length <= 0) {
			return;
		}

		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		ISeries series = seriesManager.getSelectedElement();
		IPlatform iPlatform = series.getPlatform();
		Map<String, String> geneNameMap = iPlatform.getGeneNameMap();

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		double height = getSize().getHeight();;
		// Each name gets an equal slice of the height: with 200 pixels and 40 names each tile is 5
		// pixels high.
		double tileHeight = height / (double)names.length;

		// set font size (<10)
		double fontSize = 10.0d;
		// Keeps the starting size below the tile height: a 5 pixel tile gives size 4, and a 1.5
		// pixel tile gives 0.5, which ends painting.
		if(fontSize > tileHeight) fontSize = tileHeight -1;
		if(fontSize < 1.0d) {
			return;
		} else {
			g2.setFont(new Font(g2.getFont().getName(), g2.getFont().getStyle(), (int)fontSize));
		}

		float x = 2.0f;
		float y = 0.0f;
		for(int i = 0, n = names.length; i < n; i++) {
			boolean fontSizeAdjustment = true;
			// Names missing from the gene-name map are drawn as they are.
			String geneName = geneNameMap.get(names[i]);

			if(geneName == null) {
				geneName = names[i];
			}

			// check whether font size fit tile height,
			// if not font size -1
			while (fontSizeAdjustment) {
				Rectangle2D bounds = getStringBounds(geneName, g2);
				if(bounds.getHeight() > tileHeight) {
					fontSize =  g2.getFont().getSize() - 1;
					g2.setFont(new Font(g2.getFont().getName(), g2.getFont().getStyle(), (int)fontSize));
					bounds = getStringBounds(geneName, g2);
				} else {
					fontSizeAdjustment = false;
				}
			}

			// draw only if font size is at least 1.
			if(fontSize >= 1.0d) {
				// The baseline sits half the text height below the tile's center: tile 20, row 2,
				// text height 12 gives 50 + 6 = 56.
				y = (float)((i + 0.5) * tileHeight + getStringBounds(geneName, g2).getHeight() / 2);
				g2.drawString(geneName, x, y);
			}
		}
	}

	/**
	 * called when the zoom model is updated.
	 *
	 * @see jp.elvera.ui.analysis.chart.tree.MeasurementTreeZoomEventListener#zoomChanged(jp.elvera.ui.analysis.chart.tree.MeasurementTreeZoomEvent)
	 */
	public void zoomChanged(MeasurementTreeZoomEvent e) {
		MeasurementTreeZoomModel model = (MeasurementTreeZoomModel) e.getSource();
		SubioTreeNode node = model.getZoomNode();
		// The array is sized by leaf count and filled only with leaves, in the order the
		// depth-first enumeration visits them.
		names = new String[node.getLeafCount()];
		Enumeration<?> leafs = node.depthFirstEnumeration();
		int count = 0;
		while (leafs.hasMoreElements()) {
			SubioTreeNode leafNode = (SubioTreeNode) leafs.nextElement();
			if(leafNode.isLeaf()) {
				names[count] = leafNode.getName();
				count++;
			}
		}
		this.repaint();
	}

	private Rectangle2D getStringBounds(String text, Graphics2D g2) {
		Font font = g2.getFont();
		FontRenderContext context = g2.getFontRenderContext();
		// Measures with the font currently set on the graphics, so any shrinking already done is
		// reflected.
		return font.getStringBounds(text, context);
	}

	///////////////////////////////////////////////////////////////////
	//debug
	public static void main(String[] args) {

		JFrame frame = new JFrame();
		frame.setPreferredSize(new Dimension(200, 200));

		Container container = frame.getContentPane();
		container.setLayout(new BorderLayout());

		// No names are set here, so the frame shows an empty label.
		DrawNamesLabel label = new DrawNamesLabel();
		container.add(label);

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		frame.pack();
		frame.setVisible(true);
	}
}
