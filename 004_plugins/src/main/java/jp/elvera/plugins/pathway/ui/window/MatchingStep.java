package jp.elvera.plugins.pathway.ui.window;

class MatchingStep extends MatchingPanel {
  final NewPathwayWizard wizard2;

  MatchingStep(NewPathwayWizard wizard2, PathwayWizardContext wizard,
      AbstractPathwayPanel idPage, WizardContext col3Matching) {
    super(wizard, idPage, col3Matching);
    this.wizard2 = wizard2;
  }

  @Override
  protected MatchingWorker createWorker() {
    // Each call returns a new worker bound to this panel, as runMatching needs.
    return new IdFileMatcher(wizard2, this);
  }

}
