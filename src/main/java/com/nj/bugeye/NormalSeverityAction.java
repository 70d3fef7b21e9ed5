/*
 * Keeps the BugEye window given at construction; when performed, passes it with NORMAL to the
 * static BugEye.setSeverity, while icon, tooltip and key go to ShortcutAction.
 */
package com.nj.bugeye;

import app.model.Severity;
import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Severity item that sets the selected bugs to normal.
 */
class NormalSeverityAction extends ShortcutAction
{
  NormalSeverityAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.setSeverity(bugEye,Severity.NORMAL);
  }
  
  final BugEye bugEye;
}
