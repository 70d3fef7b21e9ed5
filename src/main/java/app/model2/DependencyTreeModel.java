package app.model2;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

import app.model.GroupName;
import app.model.IssueChange;
import app.model.Team;
import app.model.Version;

public class DependencyTreeModel extends AbstractTreeTableModel
{
  private PlanNode root;
  private boolean stale = true;
  private Team team;
  /**
   * Starts at the default so getVelocity is non-zero before setTeam is ever called.
   */
  private double velocity=DEFAULT_VELOCITY;
  // default used when no team members contribute any weight
  private static final double DEFAULT_VELOCITY=5.285714285714286;
  /**
   * Shared by all models. It always prints two decimals, e.g. 3.5 becomes "3.50" with the locale's
   * separator.
   */
  private static NumberFormat formatter=NumberFormat.getInstance();
  static
  {
    formatter.setMaximumFractionDigits(2);
    formatter.setMinimumFractionDigits(2);
  }

  final public int getColumnCount()
  {
    // The column index is a position in BugColumn.values(), which is read again on every
    // call.
    return BugColumn.values().length;
  }

  @Override
  final public String getColumnName(int column)
  {
    return BugColumn.values()[column].name();
  }

  @Override
  final public boolean isCellEditable(Object node, int column)
  {
    PlanNode node2 = (PlanNode)node;
    return BugColumn.values()[column].isEditable(node2);
  }

  final public Object getValueAt(Object node, int column)
  {
    PlanNode node2 = (PlanNode)node;

    return BugColumn.values()[column].getValue(node2);
  }

  @Override
  final public void setValueAt(Object value, Object node, int column)
  {
    PlanNode node2 = (PlanNode)node;

    BugColumn.values()[column].setValue(node2, value);
  }

  @Override
  final public Class getColumnClass(int column)
  {
    return BugColumn.values()[column].getType();
  }

  @Override
  final public Object getRoot()
  {
    return root;
  }

  final public Object getChild(Object parent, int index)
  {
    PlanNode parentNode = (PlanNode)parent;
    return parentNode.getChild(index);
  }

  final public int getChildCount(Object parent)
  {
    PlanNode parentNode = (PlanNode)parent;
    return parentNode.getChildCount();
  }

  final public int getIndexOfChild(Object parent, Object child)
  {
    PlanNode parentNode = (PlanNode)parent;
    return parentNode.indexOfChild(child);
  }

  final public PlanNode createNode(IssueChange source)
  {
    return new PlanNode(this,source);
  }

  final public PlanNode createNode(NodeType type, String name)
  {
    return new PlanNode(this,type, name);
  }

  /**
   * Sums member values divided by 7, over the given team or over all teams when team is null. For
   * example, members at 14 and 7 give 2.0 + 1.0 = 3.0. The value is reset first so repeated calls
   * don't accumulate. A zero total falls back to the default. Member values must be Integers.
   */
  final public void setTeam(Team team)
  {
    velocity=0;
    this.team=team;

    if(team!=null){//if team is chosen
    for (Iterator iterator= team.getMemberEntries().iterator(); iterator.hasNext();)
    {
      Map.Entry entry=(Map.Entry)iterator.next();
      velocity=velocity+((Integer)entry.getValue()).doubleValue()/7.0;
    }
    }

    else //if all teams are chosen
    {
      for (Iterator iterator2 = Team.getTeams().iterator(); iterator2.hasNext();)
      {
        Team teams=(Team)iterator2.next();

        for (Iterator iterator= teams.getMemberEntries().iterator(); iterator.hasNext();)
        {
          Map.Entry entry=(Map.Entry)iterator.next();
          velocity=velocity+((Integer)entry.getValue()).doubleValue()/7.0;
        }
      }
    }

    if(velocity==0.0d) velocity=DEFAULT_VELOCITY;
  }

  final public double getVelocity()
  {
    return velocity;
  }

  /**
   * Rebuilds the whole tree from scratch, replacing the previous root. Issues are grouped by
   * target version, then by group. Grouping relies on equals/hashCode of Version and
   * GroupName, since a new "Future" or "" key is created per issue.
   */
  final public void buildTree(List issues)
  {
    Map versions = new HashMap();
    Map groups;

    root = new PlanNode(this, NodeType.ROOT, "Root");

    for (Iterator issuesIterator = issues.iterator(); issuesIterator.hasNext(); )
    {
      IssueChange issue = (IssueChange)issuesIterator.next();
      Version version = issue.getTarget();

      if (version == null)
      {
        version = new Version("Future");
      }

      groups = (Map)versions.get(version);

      if (groups == null)
      {
        groups = new HashMap();
        versions.put(version, groups);
      }

      GroupName groupName = issue.getGroup();

      if (groupName == null)
      {
        groupName = new GroupName("");
      }

      PlanNode group = (PlanNode)groups.get(groupName);

      if (group == null)
      {
        group = new PlanNode(this, NodeType.GROUP, groupName.getValue());
        groups.put(groupName, group);
      }

      PlanNode node = new PlanNode(this, issue);
      group.addChild(node,false);
    }

    Iterator versionIterator = versions.keySet().iterator();

    while (versionIterator.hasNext())
    {
      Version version = (Version)versionIterator.next();
      PlanNode versionNode = new PlanNode(this, NodeType.VERSION, version.getValue());
      groups = (Map)versions.get(version);

      Iterator groupNameIterator = groups.keySet().iterator();

      while (groupNameIterator.hasNext())
      {
        GroupName groupName = (GroupName)groupNameIterator.next();

        // Issues without a group go directly under the version node, with no group node
        // between.
        if (groupName.getValue().equals(""))
        {
          PlanNode group = (PlanNode)groups.get(groupName);
          Iterator groupIterator = group.getChildren().iterator();

          while (groupIterator.hasNext())
          {
            versionNode.addChild((PlanNode)groupIterator.next(),false);
          }
        }
        else
        {
          versionNode.addChild((PlanNode)groups.get(groupName),false);
        }
      }
      root.addChild(versionNode,false);
    }

    // Versions come out of a HashMap in arbitrary order, so sorting is what makes the order
    // stable.
    root.sortChildren();

    // A single structure change at the root tells views to reload everything.
    TreeModelListener[] listeners = getTreeModelListeners();
    int count = listeners.length;
    for (int index = 0; index < count; index++)
    {
      listeners[index].treeStructureChanged(
        new TreeModelEvent(
          this, new Object[]{root}
        )
      );
    }
  }

  private synchronized void updateDerivedAttributes()
  {
    // The flag is cleared before refreshing, so aggregates are recomputed once until setStale
    // turns it on again. It starts true, so the first call always refreshes. The bug list loads
    // on a worker thread while the table paints, so a second thread waits for the values.
    if(stale)
    {
      System.out.println("Updating derived attributes!");
      long start = System.currentTimeMillis();
        stale = false;

      PlanNode.updateDerived(root);
      TreeModelEvent event = new TreeModelEvent(this, new Object[]{root});
      TreeModelListener[] listeners = getTreeModelListeners();
      int count = listeners.length;
      for (int index = 0; index < count; index++)
      {
        listeners[index].treeNodesChanged(event);
      }
      System.out.println("Done, took " + (System.currentTimeMillis() - start) + "ms");
    }
  }

    static final NumberFormat getFormatter()
    {
        return formatter;
    }
    static final void refreshDerived(DependencyTreeModel model) {
        model.updateDerivedAttributes();
    }
    static final void setStale(DependencyTreeModel model, boolean stale) {
        model.stale = stale;
    }
    static final PlanNode getRootNode(DependencyTreeModel model) {
        return model.root;
    }
    static final double getVelocity(DependencyTreeModel model) {
        return model.velocity;
    }

}
