/*
 * Wizard page for picking a tab-delimited ID/X/Y file. Its label text embeds the finish action's
 * current name, which tells users how to skip the step.
 */
package jp.elvera.plugins.pathway.ui.window;

class IdFilePage extends AbstractPathwayPanel {

  final NewPathwayWizard wizard;

  IdFilePage(NewPathwayWizard wizard, PathwayWizardContext context) {
    super(context);
    this.wizard = wizard;
  }

  @Override
  protected String getFileLabel() {
    // Reads the finish action's "Name" value each time the label is built, so the hint follows the
    // button's current text.
    return "Select tab delimitted ID/X/Y file. If you want to skip this step, "
        + "Click \"" + context.getFinishAction().getValue("Name") + "\".";
  }

}
