package app.ui;

/**
 * Defines the options for the window location
 * <p>
 * <p>
 */
public enum Corner
{
	/** Upper left corner */
	UPPER_LEFT, 
	
	/** Upper right corner */
	UPPER_RIGHT, 
	
	/** Lower left corner */
	LOWER_LEFT, 
	
	/** The lower right corner */
	LOWER_RIGHT
}
