package app.model;

/**
 * The ways a bug can be rejected. The order matches the cause list of the time estimate dialog,
 * which picks a constant by its position.
 */
public enum ResolutionKind {
	INVALID, WONTFIX, DUPLICATE, WORKSFORME
}
