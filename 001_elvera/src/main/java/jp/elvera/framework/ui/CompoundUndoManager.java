/*
 * Groups edits into one undo step: beginCompoundEdit adds an open CompoundEdit that absorbs later
 * edits until endCompoundEdit closes it.
 */
package jp.elvera.framework.ui;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class CompoundUndoManager extends UndoManager
{
  private static final long serialVersionUID = 1614225187366445889L;


  public void beginCompoundEdit()
  {
    addEdit(new CompoundEdit());
  }

  public void endCompoundEdit() {
    UndoableEdit edit = this.edits.lastElement();
    if (edit instanceof CompoundEdit) {
      ((CompoundEdit)edit).end();
    }
  }
}
