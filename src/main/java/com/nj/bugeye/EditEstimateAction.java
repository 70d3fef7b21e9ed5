package com.nj.bugeye;

import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Popup item that hands the owning window to BugEye.editWork.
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
    BugEye.editWork(bugEye);
  }
  
  final BugEye bugEye;
}
