package jp.elvera.framework.ui.chart;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import jp.elvera.framework.model.SignalAxisModel;

/**
 * Inherits the SwingConstants and DialogConstants values, so implementations and callers can use
 * HORIZONTAL, APPROVE_OPTION and CANCEL_OPTION without qualifying them.
 */
public interface IAxisEditor extends SwingConstants, DialogConstants {
   
	String SELECTED_MODEL_PROPERTY = "selectedModel";
	
	/**
	 * The model currently chosen in the editor, also readable after the dialog has closed.
	 */
	SignalAxisModel getSelectedModel();
	
	void setSelectedModel(final SignalAxisModel selectedModel);
	
	/**
	 * Listeners added here are notified for previews, apart from the approve or cancel result that
	 * showDialog returns.
	 */
	void addPreviewActionListener(final ActionListener listener);

	void removePreviewActionListener(final ActionListener listener);

	
	/**
	 * Shows the dialog and record user selected value. After perform another operation,
	 * if you need only view results, use getSelectedModel method.
	 *
	 * @param parent parent component of showing dialog
	 * @return CANCEL_OPTION, when user cancel the dialog. APPROVE_OPTION, when user
	 *  resume OK selection.
	 */
	int showDialog(final Component parent);
	
	/**
	 * Shows the dialog and record user selected value. After perform another operation,
	 * if you need only view results, use getSelectedModel method.
	 *
	 * @param parent parent component of showing dialog
	 * @param anchor location of the dialog
	 * @return CANCEL_OPTION, when user cancel the dialog. APPROVE_OPTION, when user
	 *  resume OK selection.
	 */
	int showDialog(final Component parent, final Point anchor);

	/**
	 * Shows the dialog and record user selected value. After perform another operation,
	 * if you need only view results, use getSelectedModel method.
	 *
	 * @param parent parent component of showing dialog
	 * @param option dialog option
	 * @return CANCEL_OPTION, when user cancel the dialog. APPROVE_OPTION, when user
	 *  resume OK selection.
	 */
	int showDialog(final Component parent, final int option);
}
