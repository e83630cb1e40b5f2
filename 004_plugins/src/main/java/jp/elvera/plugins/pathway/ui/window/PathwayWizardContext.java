package jp.elvera.plugins.pathway.ui.window;

import jp.elvera.framework.model.ISeries;

/**
 * A wizard that adds elements to a pathway of a series.
 */
interface PathwayWizardContext extends WizardContext {

	/**
	 * @return the series whose measurements the elements stand for
	 */
	ISeries getSeries();
}
