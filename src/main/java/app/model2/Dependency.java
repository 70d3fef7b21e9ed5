package app.model2;

import app.julian.JulianDate;
import app.model.BugStatus;
import app.model.Component2;
import app.model.Severity;

class Dependency
{
  String label;

  VersionState source;

  JulianDate group;
  public String version;
  public String scope;
  public BugStatus license;
  public int priority;
  public Severity status;
  public Component2 kind;
  public double minWeight;
  public double maxWeight;
  public double weight;

  final DependencyTreeModel model;

  /**
   * The model and label are fixed here. All other fields keep their null or zero defaults until
   * assigned.
   */
  public Dependency(DependencyTreeModel dependencyTreeModel,String label)
  {
    super();
    model=dependencyTreeModel;
    this.label = label;
  }

}
