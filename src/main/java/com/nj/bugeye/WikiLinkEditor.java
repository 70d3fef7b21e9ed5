package com.nj.bugeye;

class WikiLinkEditor extends ColumnEditorBase
{
  WikiLinkEditor(BugEye bugEye, TreeTable treeTable)
  {
    super(treeTable);
    this.bugEye = bugEye;
  }

  /**
   * Acts only on column 0 and on nodes that carry an item. Example: with prefix "CASE-" and page
   * name "X", the page becomes "index.php?title=CASE-X", appended to the configured wiki URL. The
   * URL opens before the new page name is stored.
   */
  protected final void ensureWikiLink(WorkItemNode node, int column)
  {
    if (column != 0) return;
    if (node.getItem() == null) return;

    String pageName =
      "index.php?title=" + Settings.getString("WIKI.Prefix", "CASE-")
        + node.getItem().getPageName();

    String wikiLink =
      Settings.getString("WIKI.URL", "http://localhost/wiki/") + pageName;

    BugEye.openUrl(wikiLink);
    node.getItem().setPageName(pageName);
  }

  @Override
  protected final void applyValue(Object value, int column)
  {
    final WorkItemNode node = (WorkItemNode) value;
    ensureWikiLink(node, column);
  }

  final BugEye bugEye;
}
