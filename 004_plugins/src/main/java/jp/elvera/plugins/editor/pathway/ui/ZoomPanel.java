package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * The panel under the open/close button that holds the zoom slider and the summary view. Its size
 * follows its visible children: the widest child's width and the sum of their heights plus 5
 * pixels, so hiding it collapses the controls. It sets its own SpringLayout constraints because
 * SpringLayout takes the container's preferred size from them.
 */
final class ZoomPanel extends JPanel {

	ZoomPanel(final PathwayEditor editor) {
		super();
	}

	@Override
	public void doLayout() {
		super.doLayout();

		Spring x = Spring.constant(0);
		Spring y = Spring.constant(0);
		for (int i = 0, count = getComponentCount(); i < count; i++) {
			final Component comp = getComponent(i);
			if (!comp.isVisible()) {
				continue;
			}
			x = Spring.max(x, Spring.width(comp));
			y = Spring.sum(y, Spring.height(comp));
		}
		y = Spring.sum(y, Spring.constant(5));

		final SpringLayout.Constraints constraints = ((SpringLayout) getLayout()).getConstraints(this);
		constraints.setConstraint(SpringLayout.EAST, x);
		constraints.setConstraint(SpringLayout.SOUTH, y);
		constraints.setConstraint(SpringLayout.WIDTH, x);
		constraints.setConstraint(SpringLayout.HEIGHT, y);
	}
}
