package app.model2;

/**
 * The working state of a bug as the plan shows it, derived from its Bugzilla status, resolution
 * and estimate.
 */
public enum Status {
    NEW, ESTIMATED, ASSIGNED, RESOLVED, REJECTED, VERIFIED, CLOSED
}
