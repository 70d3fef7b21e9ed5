package com.nj.bugeye;

import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Popup item that hands the owning window to BugEye.verifySelected.
 */
class VerifyAction extends ShortcutAction
{
  VerifyAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.verifySelected(bugEye);
  }

  final BugEye bugEye;
}
