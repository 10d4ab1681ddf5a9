package com.nornera.android.core.private_;

/**
 * A request failure that no expected case covers (not a network or server answer), so it is
 * reported as an error of the SDK.
 */
public class UnhandledRequestException extends RequestException
{
    public UnhandledRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
