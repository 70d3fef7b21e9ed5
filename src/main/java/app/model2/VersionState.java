package app.model2;

/**
 * Where a version stands: all its bugs closed, the one being worked on, or one still to come.
 */
public enum VersionState {
    RELEASED, CURRENT, FUTURE
}
