package com.renreria.cdl.enums;

/**
 * Actions the user is asked to do on the device while it connects.
 */
public enum UserAction
{
    HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE,
    TAP_BUTTON_TO_CONFIRM_CONNECTION,
    TAP_BUTTON_TO_RESTORE_CONNECTION
}
