package com.renreria.smartpad.callbacks;

/**
 * Connection state changes of a SmartPadClient.
 */
public interface ConnectionCallback {
    void onConnecting();

    void onConnected();

    void onConnectionFailed();

    void onDisconnected();
}
