package jp.elvera.basicplugins.allpairs;

import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A panel with a button that previews the selected comparison result
 *
 */
class PreviewPanel extends JPanel {
	static final Logger LOGGER = Logger.getLogger(PreviewPanel.class.getName());

	final String pluginName;

	/**
	 * Created before the constructor body runs. PreviewAction reads this panel's fields only when
	 * fired.
	 */
	private final Action previewAction = new PreviewAction(this);

	ComparisonResult result;
	boolean deg;
	ComparisonParameters parameters;

	/**
	 * Constructor
	 *
	 * @param pluginName Name of the plugin
	 */
	PreviewPanel(final String pluginName) {
		this.pluginName = pluginName;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());

		final JButton previewButton = new JButton(previewAction);
		add(previewButton);

		previewAction.setEnabled(false);
	}

	/**
	 * Set Result
	 *
	 * @param parameters Parameters of the comparison
	 * @param result Result to preview
	 * @param deg Whether the DEGs are previewed instead of the filter passing genes
	 */
	void setResult(final ComparisonParameters parameters, final ComparisonResult result, final boolean deg) {
		this.parameters = parameters;
		this.result = result;
		this.deg = deg;

		// The action is enabled only when parameters and result are both present and the chosen
		// list has at least one gene. The chosen list is the DEGs when deg is true and the filter
		// passing genes otherwise, so a count of zero leaves it disabled.
		boolean enabled = null != parameters;

		if (null == result) {
			enabled = false;
		} else if (deg) {
			if (0 == result.getDegCount()) {
				enabled = false;
			}
		} else {
			if (0 == result.getFpgCount()) {
				enabled = false;
			}
		}

		previewAction.setEnabled(enabled);
	}
}
