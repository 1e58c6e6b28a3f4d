package com.renreria.smartpad.callbacks;

/**
 * Results of authorize (user confirmation) and checkAuthorization.
 */
public interface HandshakeCallback extends SmartPadCallback {
    void onAuthorizationSuccess();

    void onUserConfirmationSuccess();
}
