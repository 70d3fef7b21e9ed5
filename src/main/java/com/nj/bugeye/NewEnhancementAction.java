/*
 * Binds an icon, tooltip and mnemonic key to one job: perform passes the BugEye window kept at
 * construction, together with ENHANCEMENT, to the static BugEye.addBug.
 */
package com.nj.bugeye;

import app.model.Severity;
import app.ui.ShortcutAction;
import javax.swing.ImageIcon;

/**
 * Popup item that calls BugEye.addBug for a new enhancement.
 */
class NewEnhancementAction extends ShortcutAction
{
  NewEnhancementAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.addBug(bugEye,Severity.ENHANCEMENT);
  }
  
  final BugEye bugEye;
}
