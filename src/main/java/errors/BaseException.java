package errors;

/**
 * Base of the parse errors: an exception carrying a message.
 */
public class BaseException extends Exception
{
    public BaseException(String message)
    {
        super(message);
    }
}
