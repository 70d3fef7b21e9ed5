package app.model2;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

import app.model.ComponentName;
import app.model.IssueChange;
import app.model.Team;
import app.model.Version;

public class DependencyTreeModel extends AbstractTreeTableModel
{
  private PlanNode root;
  private boolean append = true;
  private Team team;
  /**
   * Starts at the default so getDoubleValue is non-zero before setWeights is ever called.
   */
  private double doubleValue=CUMULATIVE_MAN_MONTH;
  // default used when no team members contribute any weight
  private static final double CUMULATIVE_MAN_MONTH=5.285714285714286;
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

    (BugColumn.values()[column]).setValue(node2, value);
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
    Object child = parentNode.getChild(index);

    return child;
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
  final public void setWeights(Team team)
  {
    doubleValue=0;
    this.team=team;

    if(team!=null){//if team is chosen
    for (Iterator iterator= team.getMemberEntries().iterator(); iterator.hasNext();)
    {
      Map.Entry entry=(Map.Entry)iterator.next();
      doubleValue=doubleValue+((Integer)entry.getValue()).doubleValue()/7.0;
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
          doubleValue=doubleValue+((Integer)entry.getValue()).doubleValue()/7.0;
        }
      }
    }

    if(doubleValue==0.0d) doubleValue=CUMULATIVE_MAN_MONTH;
  }

  final public double getDoubleValue()
  {
    return doubleValue;
  }

  /**
   * Rebuilds the whole tree from scratch, replacing the previous root. Issues are grouped by
   * target version, then by component. Grouping relies on equals/hashCode of Version and
   * ComponentName, since a new "Future" or "" key is created per issue.
   */
  final public void buildTree(List issues)
  {
    Map sections = new HashMap();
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

      groups = (Map)sections.get(version);

      if (groups == null)
      {
        groups = new HashMap();
        sections.put(version, groups);
      }

      ComponentName component = issue.getGroup();

      if (component == null)
      {
        component = new ComponentName("");
      }

      PlanNode group = (PlanNode)groups.get(component);

      if (group == null)
      {
        group = new PlanNode(this, NodeType.GROUP, component.getValue());
        groups.put(component, group);
      }

      PlanNode node = new PlanNode(this, issue);
      group.addChild(node,false);
    }

    Iterator sectionsIterator = sections.keySet().iterator();

    while (sectionsIterator.hasNext())
    {
      Version version = (Version)sectionsIterator.next();
      PlanNode section = new PlanNode(this, NodeType.VERSION, version.getValue());
      groups = (Map)sections.get(version);

      Iterator sectionIterator = groups.keySet().iterator();

      while (sectionIterator.hasNext())
      {
        ComponentName component = (ComponentName)sectionIterator.next();

        // Issues without a component go directly under the version node, with no group node
        // between.
        if (component.getValue().equals(""))
        {
          PlanNode group = (PlanNode)groups.get(component);
          Iterator groupIterator = group.getChildren().iterator();

          while (groupIterator.hasNext())
          {
            section.addChild((PlanNode)groupIterator.next(),false);
          }
        }
        else
        {
          section.addChild((PlanNode)groups.get(component),false);
        }
      }
      root.addChild(section,false);
    }

    // Sections come out of a HashMap in arbitrary order, so sorting is what makes the order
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
    // The flag is cleared before refreshing, so aggregates are recomputed once until setAppend
    // turns it on again. It starts true, so the first call always refreshes. The bug list loads
    // on a worker thread while the table paints, so a second thread waits for the values.
    if(append)
    {
      System.out.println("Updating derived attributes!");
      long start = System.currentTimeMillis();
        append = false;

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
    static final void setAppend(DependencyTreeModel model, boolean append) {
        model.append = append;
    }
    static final PlanNode getRootNode(DependencyTreeModel model) {
        return model.root;
    }
    static final double getDoubleValue(DependencyTreeModel model) {
        return model.doubleValue;
    }

}
