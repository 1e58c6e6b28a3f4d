package com.selnero.doctor.sixhundredthirtytwo.network;

/**
 * Receives the reply of a web-service request on the main thread.
 */
public interface WSEventListener {
    void onWSResultEvent(NetworkResponse nResponse);
}
