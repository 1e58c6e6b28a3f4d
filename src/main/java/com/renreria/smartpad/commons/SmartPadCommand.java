package com.renreria.smartpad.commons;

import com.renreria.smartpad.core.commands.Command;

import java.util.UUID;

/**
 * Base of every smart-pad command: written to the command characteristic, answered on the command
 * notify characteristic, one packet unless a command says otherwise.
 */
public abstract class SmartPadCommand extends Command {

    public SmartPadCommand(Command.Callback callback) {
        super(callback);
    }

    @Override
    public UUID getService() {
        return Protocol.SERVICE_COMMAND;
    }

    @Override
    public UUID getWriteCharacteristic() {
        return Protocol.CHARACTERISTIC_COMMAND_WRITE;
    }

    @Override
    public UUID getResponseCharacteristic() {
        return Protocol.CHARACTERISTIC_COMMAND_NOTIFY;
    }

    /**
     * A command packet of the given tag with room for length value bytes after the tag and length
     * bytes; the value bytes are left 0.
     */
    protected byte[] createDataArray(byte tag, int length) {
        byte[] data = new byte[length + 2];
        data[0] = tag;
        data[1] = (byte) length;
        return data;
    }
}
