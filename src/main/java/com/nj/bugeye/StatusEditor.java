package com.nj.bugeye;

import com.nj.bugeye.dialogs.TimeEstimateDialog;

import app.model.User;
import app.model2.PlanNode;
import app.model2.Status;
import app.render.StatusRenderer;
import app.ui.ConfigurableTreeTable;
import app.ui.Settings;

class StatusEditor extends StatusRenderer
{
  StatusEditor(BugEye bugEye, ConfigurableTreeTable treeTable)
  {
    super(treeTable);
    this.bugEye = bugEye;
  }

  protected final void applyStatusAction(PlanNode node, int part)
  {
    // Part 0 is the left button; every other part takes the other branches.
    final boolean isLeftButton = part == 0;

    boolean showTimeLeft = false;
    boolean requireComment = false;
    boolean showTimeSpent = false;
    boolean showCause = false;

    // The first switch only decides which dialog fields to show. The second applies the change for
    // the same status.
    final Status currentStatus = node.getIssueStatus();
    switch (currentStatus)
    {
      case NEW:
        if (isLeftButton)
          showCause = true;
        if (isLeftButton)
          requireComment = true;
        if (part == 1)
          showTimeLeft = true;
        break;
      case ASSIGNED:
        if (isLeftButton)
          showCause = true;
        requireComment = true;
        showTimeSpent = true;
        break;

      // A closed item has nothing to do on the left button, so it returns without
      // committing.
      case CLOSED:
        if (isLeftButton)
        {
          return;
        }
        else
        {
          showTimeLeft = true;
          requireComment = true;
        }
        break;

      case RESOLVED:
      case REJECTED:
      case VERIFIED:
        if (isLeftButton)
          showTimeLeft = true;
        break;

      case ESTIMATED:
        if (isLeftButton)
          return;
    }

    TimeEstimateDialog dlg = null;

    // No dialog is shown when no field is needed, so dlg stays null. Those paths reach only
    // branches that never read it, such as ESTIMATED and the right button of RESOLVED, REJECTED
    // and VERIFIED cases.
    if (showTimeLeft || requireComment || showTimeSpent || showCause)
    {
      dlg =
        new TimeEstimateDialog(showTimeSpent, showTimeLeft, showCause,
          requireComment, 0d, node.getTimeLeft(), node.getComment());
      // Cancelling the dialog changes nothing and skips the commit.
      if (!dlg.showDialog()) return;
    }

    switch (currentStatus)
    {
      case NEW:
        if (isLeftButton)
          node.reject(0, dlg.getComment(), dlg.getCause(),
            dlg.getDuplicateId());
        else
          node.setEstimate(dlg.getTimeLeft(), dlg.getComment());
        break;

      case ESTIMATED:
        // Assigns the item to the user stored under Storage.UID, with the node's estimate as the
        // time left.
        node.assign(
          User.intern(Settings.getString("Storage.UID", ""), null), 0,
          node.getEstimate(), null);
        break;

      case ASSIGNED:
        if (isLeftButton)
          node.reject(dlg.getTimeSpent(), dlg.getComment(), dlg.getCause(),
            dlg.getDuplicateId());
        else
          node.resolve(dlg.getTimeSpent(), dlg.getComment());
        break;

      case RESOLVED:
        if (isLeftButton)
          node.reopen(dlg.getTimeLeft(), dlg.getComment());
        else
          node.verify();
        break;

      case REJECTED:
      case VERIFIED:
        if (isLeftButton)
          node.reopen(dlg.getTimeLeft(), dlg.getComment());
        else
          node.close();
        break;

      case CLOSED:
        node.reopen(dlg.getTimeLeft(), dlg.getComment());
        break;
    }

    // Reached only after a change has been applied.
    bugEye.autoCommit();
  }

  @Override
  protected final void selectPart(Object value, int part)
  {
    final PlanNode node = (PlanNode) value;
    applyStatusAction(node, part);
  }

  final BugEye bugEye;
}
