package com.nj.bugeye;

import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Popup item that hands the owning window to BugEye.rejectSelected.
 */
class RejectAction extends ShortcutAction
{
  RejectAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.rejectSelected(bugEye);
  }

  final BugEye bugEye;
}
