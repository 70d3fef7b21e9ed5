package com.nj.bugeye;

import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Popup item that hands the owning window to BugEye.copyToClipboard.
 */
class CopyToClipboardAction extends ShortcutAction
{
  CopyToClipboardAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.copyToClipboard(bugEye);
  }
  
  final BugEye bugEye;
}
