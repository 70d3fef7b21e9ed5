package com.nj.bugeye;

import javax.swing.ImageIcon;

/**
 * Toolbar button that switches the owning window to STATUS view.
 */
class StatusViewAction extends ToolbarAction
{
  StatusViewAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.setStatus(bugEye,ViewMode.STATUS);
  }
  
  final BugEye bugEye;
}
