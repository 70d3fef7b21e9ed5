/*
 * Lets the user pick someone with UserSelectDialog and hands the choice to the static
 * BugEye.setAssignee, together with the stored window.
 */
package com.nj.bugeye;

import app.model.User;
import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

import com.nj.bugeye.dialogs.UserSelectDialog;

class AssignToAction extends ShortcutAction
{
  AssignToAction(BugEye bugEye, ImageIcon icon, String tooltip, int mnemonicKey)
  {
    super(icon, tooltip, mnemonicKey);
    this.bugEye = bugEye;
  }

  @Override
  public final void perform()
  {
    // A null result from the chooser leaves the current assignee unchanged.
    User newUser = UserSelectDialog.selectUser();
    if (newUser != null)
      BugEye.setAssignee(bugEye, newUser);
  }

  /**
   * The window that receives the assignment, set once in the constructor.
   */
  final BugEye bugEye;
}
