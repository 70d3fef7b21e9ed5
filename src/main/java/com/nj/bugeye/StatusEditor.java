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

  protected final void applyStatusAction(PlanNode node, int column)
  {
    // Column 0 is the development column; every other column takes the other branches.
    final boolean isDevelopment = column == 0;

    boolean showTimeLeft = false;
    boolean showTimeSpent = false;
    boolean showTimeEstimate = false;
    boolean showCause = false;

    // The first switch only decides which dialog fields to show. The second applies the change for
    // the same status.
    final Status currentStatus = node.getIssueStatus();
    switch (currentStatus)
    {
      case NEW:
        if (isDevelopment)
          showCause = true;
        if (isDevelopment)
          showTimeSpent = true;
        if (column == 1)
          showTimeLeft = true;
        break;
      case ASSIGNED:
        if (isDevelopment)
          showCause = true;
        showTimeSpent = true;
        showTimeEstimate = true;
        break;

      // A closed item has nothing to do in the development column, so it returns without
      // committing.
      case CLOSED:
        if (isDevelopment)
        {
          return;
        }
        else
        {
          showTimeLeft = true;
          showTimeSpent = true;
        }
        break;

      case RESOLVED:
      case REJECTED:
      case VERIFIED:
        if (isDevelopment)
          showTimeLeft = true;
        break;

      case ESTIMATED:
        if (isDevelopment)
          return;
    }

    TimeEstimateDialog dlg = null;

    // No dialog is shown when no field is needed, so dlg stays null. Those paths reach only
    // branches that never read it, such as ESTIMATED and the non-development RESOLVED, REJECTED
    // and VERIFIED cases.
    if (showTimeLeft || showTimeSpent || showTimeEstimate || showCause)
    {
      dlg =
        new TimeEstimateDialog(showTimeEstimate, showTimeLeft, showCause,
          showTimeSpent, 0d, node.getTimeLeft(), node.getComment());
      // Cancelling the dialog changes nothing and skips the commit.
      if (!dlg.showDialog()) return;
    }

    switch (currentStatus)
    {
      case NEW:
        if (isDevelopment)
          node.reject(0, dlg.getComment(), dlg.getCause(),
            dlg.getDuplicateId());
        else
          node.setEstimate(dlg.getTimeLeft(), dlg.getComment());
        break;

      case ESTIMATED:
        // Plans the item for the user stored under Storage.UID, keeping the node's minimum
        // estimate.
        node.assign(
          User.intern(Settings.getString("Storage.UID", ""), null), 0,
          node.getEstimate(), null);
        break;

      case ASSIGNED:
        if (isDevelopment)
          node.reject(dlg.getTimeSpent(), dlg.getComment(), dlg.getCause(),
            dlg.getDuplicateId());
        else
          node.resolve(dlg.getTimeSpent(), dlg.getComment());
        break;

      case RESOLVED:
        if (isDevelopment)
          node.reopen(dlg.getTimeLeft(), dlg.getComment());
        else
          node.verify();
        break;

      case REJECTED:
      case VERIFIED:
        if (isDevelopment)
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
  protected final void selectPart(Object value, int column)
  {
    final PlanNode node = (PlanNode) value;
    applyStatusAction(node, column);
  }

  final BugEye bugEye;
}
