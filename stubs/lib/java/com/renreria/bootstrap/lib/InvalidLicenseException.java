package com.renreria.bootstrap.lib;

/**
 * Stand-in for the licence library (com.renreria.bootstrap.lib): thrown when the licence does not
 * grant the right an operation needs.
 */
public class InvalidLicenseException extends Exception
{
    public InvalidLicenseException(String message)
    {
        super(message);
    }
}
