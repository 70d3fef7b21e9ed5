package app.model2;

import app.model.Component;
import app.render.BarRenderer;
import app.render.IconRenderer;
import app.render.StatusRenderer;

/**
 * The columns of the plan tree table, in model order. Structure must come first, since it is the
 * tree column. The renderer columns hand over the node itself, which their renderer draws.
 */
public enum BugColumn
{
  /** Node name; a group is renamed here. */
  Structure(String.class)
  {
    public Object getValue(PlanNode node) { return node.getName(); }
    public boolean isEditable(PlanNode node) { return node.getType() == NodeType.GROUP; }
    public void setValue(PlanNode node, Object value) { node.setName(value.toString()); }
  },
  /** Bug summary, or the state of a version and the size of a group. */
  Summary(String.class)
  {
    public Object getValue(PlanNode node) { return node.getSummaryText(); }
    public boolean isEditable(PlanNode node) { return node.getType() == NodeType.BUG; }
    public void setValue(PlanNode node, Object value) { node.setSummary(value.toString()); }
  },
  /** The status buttons. */
  Action(StatusRenderer.class),
  AssignedTo(String.class)
  {
    public Object getValue(PlanNode node)
    {
      return node.getType() == NodeType.BUG && node.getItem().getAssignee() != null ? node.getItem().getAssignee().toString() : "";
    }
  },
  TimeSpend(String.class)
  {
    public Object getValue(PlanNode node) { return DependencyTreeModel.getFormatter().format(node.getTimeSpent()); }
  },
  TimeLeft(String.class)
  {
    public Object getValue(PlanNode node) { return DependencyTreeModel.getFormatter().format(node.getTimeLeft()); }
  },
  /** The estimate bar; a click opens the work editor. */
  TimeEstimate(BarRenderer.class),
  /** The product component, chosen from a combo of the product's components. */
  Component(Object.class)
  {
    public Object getValue(PlanNode node) { return node.getComponent() == null ? "" : node.getComponent(); }
    public boolean isEditable(PlanNode node) { return node.getType() == NodeType.BUG || node.getType() == NodeType.GROUP; }
    public void setValue(PlanNode node, Object value)
    {
      node.setComponent(value instanceof Component ? (Component) value : new Component(value.toString()));
    }
  },
  /** The wiki page icon; shown through the column control. */
  Wiki(IconRenderer.class);

  private final Class type;

  BugColumn(Class type)
  {
    this.type = type;
  }

  public Class getType()
  {
    return type;
  }

  /** Renderer columns show the node itself. */
  public Object getValue(PlanNode node)
  {
    return node;
  }

  public boolean isEditable(PlanNode node)
  {
    return false;
  }

  public void setValue(PlanNode node, Object value)
  {
  }
}
