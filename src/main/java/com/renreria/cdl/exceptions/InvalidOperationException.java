package com.renreria.cdl.exceptions;

/**
 * Thrown when an operation does not fit the device's current mode.
 */
public class InvalidOperationException extends Exception
{
    public InvalidOperationException(String message)
    {
        super(message);
    }
}
