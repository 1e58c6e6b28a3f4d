package com.renreria.smartpad.core.commands;

import java.util.UUID;

/**
 * Receives only the notifications of its characteristic whose first byte is its tag.
 */
public abstract class SpecificEventSubscriber extends EventSubscriber {

    private final byte tag;

    public SpecificEventSubscriber(UUID characteristic, byte tag) {
        super(characteristic);
        this.tag = tag;
    }

    public byte getTag() {
        return tag;
    }
}
