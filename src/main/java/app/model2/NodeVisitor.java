/*
 * Callback interface receiving one PlanNode per visit call.
 */
package app.model2;

public interface NodeVisitor
{
  public void visit(PlanNode node);
}
