package com.nj.bugeye;

import javax.swing.ImageIcon;

/**
 * Toolbar button that calls BugEye.addBug with BUG view mode.
 */
class BugEyeViewAction extends ToolbarAction
{
  BugEyeViewAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.addBug(bugEye,ViewMode.BUG);
  }
  
  final BugEye bugEye;
}
