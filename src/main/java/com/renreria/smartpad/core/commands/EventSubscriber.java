package com.renreria.smartpad.core.commands;

import java.util.UUID;

/**
 * Receives every notification of one characteristic, whatever command is running.
 */
public abstract class EventSubscriber {

    private final UUID characteristic;

    public EventSubscriber(UUID characteristic) {
        this.characteristic = characteristic;
    }

    public UUID getCharacteristic() {
        return characteristic;
    }

    public abstract void onData(byte[] data);
}
