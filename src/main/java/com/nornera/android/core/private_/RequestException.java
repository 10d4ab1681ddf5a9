package com.nornera.android.core.private_;

/**
 * A request that failed, with its cause.
 */
public class RequestException extends Exception
{
    public RequestException(String message)
    {
        super(message);
    }

    public RequestException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Class and message of the throwable, for a log line.
     */
    public static String describe(Throwable t)
    {
        return t == null ? "null" : t.getClass().getSimpleName() + ": " + t.getMessage();
    }
}
