package com.nj.bugeye;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Toolbar button that hands the owning window to BugEye.loadProject.
 */
class LoadProjectAction extends AbstractAction
{	
  LoadProjectAction(BugEye bugEye)
  {
    this.bugEye = bugEye;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    BugEye.loadProject(bugEye);
  }
  
  final BugEye bugEye;
}
