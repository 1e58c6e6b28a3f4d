package com.renreria.cdl.enums;

/**
 * Why a property could not be read or written.
 */
public enum InkDeviceError
{
    UNSUPPORTED_PROPERTY,
    READ_ONLY_PROPERTY,
    /** The device refused or failed the request for another reason, for example a wrong mode. */
    OPERATION_FAILED
}
