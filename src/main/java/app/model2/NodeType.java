package app.model2;

/**
 * The kinds of node in the plan tree: the invisible root, versions, groups within a version, and
 * the bugs themselves.
 */
public enum NodeType {
    ROOT, VERSION, GROUP, BUG
}
