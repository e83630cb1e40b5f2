package jp.elvera.framework.ui.chart;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.UIManager;

/**
 * The arrow button of a CorrelationScatterPlotPanel: arrows lead from each sample group to the
 * next while it is pressed.
 */
class ArrowModeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CorrelationScatterPlotPanel panel;

	ArrowModeAction(CorrelationScatterPlotPanel panel) {
		super("Arrow", UIManager.getIcon("subio.arrowIcon"));
		putValue(Action.SHORT_DESCRIPTION, "Connect the sample groups with arrows.");
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.setArrowMode(((AbstractButton) e.getSource()).isSelected());
	}
}
