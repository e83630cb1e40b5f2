/*
 * Concrete matching step whose worker is an IdFileMatcher, built from the new-pathway wizard and
 * this panel. Everything else is inherited from MatchingPanel.
 */
package jp.elvera.plugins.pathway.ui.window;

class MatchingStep extends MatchingPanel {
  final NewPathwayWizard pathwayWizard;

  MatchingStep(NewPathwayWizard pathwayWizard, PathwayWizardContext wizard,
      AbstractPathwayPanel idPage, WizardContext col3Matching) {
    super(wizard, idPage, col3Matching);
    this.pathwayWizard = pathwayWizard;
  }

  @Override
  protected MatchingWorker createWorker() {
    return new IdFileMatcher(pathwayWizard, this);
  }

}
