package app.sync;

/**
 * An unchecked failure of the storage backend; its message is shown to the user.
 */
public class BackendException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public BackendException(String message)
    {
        super(message);
    }
}
