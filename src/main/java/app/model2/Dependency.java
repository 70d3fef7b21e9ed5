/*
 * Holds a dependency's label and issue attributes (state, priority, severity, time figures), bound
 * to the tree model given at construction.
 */
package app.model2;

import app.julian.JulianDate;
import app.model.BugStatus;
import app.model.Component;
import app.model.Severity;

class Dependency
{
  String label;

  VersionState releaseState;

  JulianDate releaseDate;
  public String lastChanged;
  public String firstOpened;
  public BugStatus state;
  public int priority;
  public Severity severity;
  public Component component;
  public double estimate;
  public double timeLeft;
  public double timeSpent;

  final DependencyTreeModel model;

  /**
   * Other fields keep Java defaults (null or zero) until assigned elsewhere.
   */
  public Dependency(DependencyTreeModel dependencyTreeModel,String label)
  {
    super();
    model=dependencyTreeModel;
    this.label = label;
  }

}
