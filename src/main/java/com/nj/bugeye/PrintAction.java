package com.nj.bugeye;

import javax.swing.ImageIcon;

/**
 * Toolbar button that hands the owning window to BugEye.print.
 */
class PrintAction extends ToolbarAction
{
  PrintAction(BugEye bugEye,ImageIcon icon,String tooltip,int mnemonicKey)
  {
    super(icon,tooltip,mnemonicKey);
    this.bugEye = bugEye;
  }
  
  @Override
  public final void perform()
  {
    BugEye.print(bugEye);
  }
  
  final BugEye bugEye;
}
