package com.renreria.cdl.exceptions;

/**
 * Thrown when the device is still busy with an earlier request.
 */
public class DeviceIsBusyException extends Exception
{
    public DeviceIsBusyException(String message)
    {
        super(message);
    }
}
