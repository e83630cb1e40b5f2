package jp.elvera.plugins.pathway.ui.window;

/**
 * A step of a pathway wizard. The file steps tell whether their input is complete and optional,
 * the matching steps whether they may be left and whether they found rows; each question has a
 * default drawn from the other, so the wizard asks every step the same way.
 */
interface ImportStep {

	default boolean isComplete() {
		return true;
	}

	default boolean isReady() {
		return true;
	}

	default boolean isIncomplete() {
		return !isComplete();
	}

	default boolean isOptional() {
		return false;
	}

	default PathwayWizardContext getContext() {
		return getWizard();
	}

	default boolean canGoBack() {
		return true;
	}

	default boolean canGoNext() {
		return isReady() && isComplete();
	}

	default boolean hasRows() {
		return false;
	}

	default boolean isSkippable() {
		return isOptional();
	}

	default PathwayWizardContext getWizard() {
		return getContext();
	}
}
