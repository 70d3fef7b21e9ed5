package app.sync;

/**
 * This extends Throwable directly, so it is a checked exception that catch(Exception) blocks do
 * not catch.
 */
public class BackendException extends Throwable
{

	private static final long serialVersionUID = 1L;

	public BackendException(String message)
    {
        super(message);
    }
}
