package com.nj.bugeye;

import app.model2.PlanNode;
import app.render.IconRenderer;
import app.ui.ConfigurableTreeTable;
import app.ui.Settings;

class WikiLinkEditor extends IconRenderer
{
  WikiLinkEditor(BugEye bugEye, ConfigurableTreeTable treeTable)
  {
    super(treeTable);
    this.bugEye = bugEye;
  }

  /**
   * Acts only on column 0 and on nodes that carry an item. Example: with prefix "CASE-" and bug
   * 12, the page becomes "index.php?title=CASE-12", appended to the configured wiki URL. The
   * URL opens before the new page name is stored.
   */
  protected final void ensureWikiLink(PlanNode node, int column)
  {
    if (column != 0) return;
    if (node.getItem() == null) return;

    String pageName =
      "index.php?title=" + Settings.getString("WIKI.Prefix", "CASE-")
        + node.getItem().getId();

    String wikiLink =
      Settings.getString("WIKI.URL", "http://localhost/wiki/") + pageName;

    BugEye.openUrl(wikiLink);
    node.getItem().setWikiLink(pageName);
  }

  @Override
  protected final void selectPart(Object value, int column)
  {
    final PlanNode node = (PlanNode) value;
    ensureWikiLink(node, column);
  }

  final BugEye bugEye;
}
