/*
 * Moves plan nodes inside the tree table by drag and drop. createTransferable packs the selected
 * non-version nodes into a NodeTransferable. importData then finds a parent and child index from
 * the row above the drop line and moves each node there. It updates the target version and group
 * of the moved nodes and asks the enclosing BugEye window to auto-commit.
 */
package com.nj.bugeye;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import app.model.GroupName;
import app.model.Version;
import app.model2.NodeType;
import app.model2.PlanNode;
import app.ui.ConfigurableTreeTable;

public class TreeTransferHandler extends TransferHandler
{
  public TreeTransferHandler()
  {}

  @Override
  public final int getSourceActions(JComponent c)
  {
    return MOVE;
  }

  @Override
  protected final Transferable createTransferable(JComponent c)
  {
    ArrayList<PlanNode> passOn = new ArrayList<PlanNode>();

    if (c instanceof ConfigurableTreeTable)
    {
      ConfigurableTreeTable target = (ConfigurableTreeTable) c;

      int[] sr = target.getSelectedRows();
      if (sr != null)
        for (int i = 0; i < sr.length; i++)
        {
          TreePath firstPath = target.getPathForRow(sr[i]);
          PlanNode node = ((PlanNode) firstPath.getLastPathComponent());

          // Version rows are never dragged. Each kept node goes to the front, so selected rows 2
          // and 5 give [row 5, row 2]; inserting both at one index, when no adjustment occurs,
          // puts row 2 back ahead.
          if (node.getType() != NodeType.VERSION)
            passOn.add(0, node);
        }
    }

    if (passOn.size() > 0)
      return new NodeTransferable(passOn);

    // With nothing movable selected, it falls back to the default TransferHandler behaviour.
    return super.createTransferable(c);
  }

  @Override
  public final boolean canImport(TransferHandler.TransferSupport info)
  {
    DataFlavor[] flavors = info.getDataFlavors();
    if (NodeTransferable.containsFlavor(flavors, DataFlavor.javaFileListFlavor))
    {
      return true;
    }
    else if (NodeTransferable.containsFlavor(flavors,
      NodeTransferable.LOCAL_OBJECT_FLAVOR))
    {
      return true;
    }

    return false;
  }

  @Override
  public final boolean importData(TransferHandler.TransferSupport info)
  {
    try
    {
      JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
      // The node acted on is the one in the row above the drop line: a drop at row 3 uses row 2,
      // and a drop above the first row gives -1 and is refused.
      int row = dl.getRow() - 1;
      if (row < 0)
        return false;

      ConfigurableTreeTable tree = (ConfigurableTreeTable) info.getComponent();

      TreePath insertPath = tree.getPathForRow(row);
      PlanNode insertNode = (PlanNode) insertPath.getLastPathComponent();
      PlanNode parentNode = insertNode;
      // Index 0 stays when the drop row is an expanded node, so the nodes go first under it, just
      // below the drop line. A collapsed node that is not a bug or a non-empty group gets them
      // appended at its end.
      int index = 0;

      // drop below a bug or a collapsed non-empty group: insert after it in its parent
      if (parentNode.getType() == NodeType.BUG
        || (parentNode.getType() == NodeType.GROUP
          && parentNode.getChildCount() > 0 && !tree.isExpanded(insertPath)))
      {
        parentNode = parentNode.getParent();
        index = parentNode.indexOfChild(insertNode) + 1;
      }
      else if (!tree.isExpanded(insertPath))
        index = parentNode.getChildCount();

      // These are read from the final parent before any node moves and are later copied onto the
      // moved nodes.
      Version targetVersion = parentNode.getTarget();
      GroupName targetGroup = parentNode.getGroup();

      DataFlavor[] flavors = info.getDataFlavors();
      if (NodeTransferable.containsFlavor(flavors,
        NodeTransferable.LOCAL_OBJECT_FLAVOR))
      {
        Transferable transferable = info.getTransferable();
        ArrayList<PlanNode> list =
          (ArrayList<PlanNode>) transferable.getTransferData(NodeTransferable.LOCAL_OBJECT_FLAVOR);

        // The index is not advanced between nodes, so each node goes in at the same position,
        // ahead of those inserted before it.
        for (PlanNode node : list)
        {
          if (parentNode.getType() == NodeType.GROUP
            && node.getType() == NodeType.GROUP)
          {
            JOptionPane.showMessageDialog(info.getComponent(),
              "You cannot move a group into itself or into another group!\n"
                + "(Tried to move " + node.getName() + " into "
                + parentNode.getName() + ")\n"
                + "TIP: Close the group above the drop location to be able to drop below the group!");
            continue;
          }
          else if (node.getParent() == parentNode
            && index > node.getParent().indexOfChild(node))
            index--;

          // The node is removed before it is inserted, which shifts its later siblings left; that
          // is why the index was decremented. Moving a node from index 1 to index 4 in the same
          // parent ends at index 3.
          node.getParent().removeChild(node, true);
          parentNode.insertChild(node, index, true);

          switch (node.getType())
          {
            // Children of a moved group receive the target version but keep their own
            // group, the moved group's name.
            case GROUP:
              for (PlanNode child : node.getChildren())
              {
                child.setTarget(targetVersion);
                child.setGroup(node.getGroup());
              }
              break;

            // A moved bug receives both the target version and the group of its new parent.
            case BUG:
              node.setTarget(targetVersion);
              node.setGroup(targetGroup);
              break;

            default:
              break;
          }
        }

        // The handler walks up the component's ancestors to the first BugEye and commits once,
        // after all nodes have moved.
        Container container = info.getComponent().getParent();
        while (container != null && !(container instanceof BugEye))
          container = container.getParent();

        if (container != null && container instanceof BugEye)
          ((BugEye) container).autoCommit();

        return true;
      }
      else if (NodeTransferable.containsFlavor(flavors,
        DataFlavor.javaFileListFlavor))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (Exception x)
    {
      x.printStackTrace();
      // Any failure lands here, such as a drop location that is not a table location. Nodes moved
      // before the failure stay moved.
      JOptionPane.showMessageDialog(info.getComponent(),
        "Invalid data or drop location!");
    }

    return false;
  }
}
