package com.nj.bugeye;

import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Toolbar button that hands the owning window to BugEye.editEstimate.
 */
class EditEstimateAction extends ShortcutAction
{
  EditEstimateAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.editEstimate(bugEye);
  }
  
  final BugEye bugEye;
}
