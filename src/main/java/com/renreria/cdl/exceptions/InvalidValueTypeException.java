package com.renreria.cdl.exceptions;

/**
 * Thrown when a property value is not of the property's type.
 */
public class InvalidValueTypeException extends Exception
{
    public InvalidValueTypeException(String message)
    {
        super(message);
    }
}
