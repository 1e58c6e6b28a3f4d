/*
 * Sets the device name by splitting its UTF-8 bytes into one or two SetDeviceName commands that
 * run in sequence. A name of up to 18 bytes goes in a single final command. A longer name, up to
 * 26 bytes, goes as an 18-byte first chunk followed by a final chunk with the rest. The first
 * command's callback queues the second, and only the last command's success reports completion. An
 * error from either command finishes the chain and is passed on.
 */
package com.renreria.smartpad.commands.fw010202;

import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;

import java.io.UnsupportedEncodingException;

public class SetDevicenNameCommandChain extends CommandChain {

    private SetDeviceName setDeviceNameCommand;
    private SetDeviceName setDeviceNameCommand2;
    /**
     * Both the chunk size and the total limit are counted in UTF-8 bytes, not in characters.
     */
    private static final int CHUNK_MAX_SIZE = 18;
    private static final int MAX_LENGTH = 26;
    private Callback callback;
    private int length = 0;

    private SetDeviceName.Callback firstCommandCallback = new SetDeviceName.Callback() {

        @Override
        public void onDeviceNameSet() {
            // The first chunk was accepted, so the chain moves on to the final chunk.
            setNextCommand(setDeviceNameCommand2);
        }

        @Override
        public void onError(SmartPadError smartpadError) {
            finish();
            callback.onError(smartpadError);
        }
    };

    private SetDeviceName.Callback lastCommandCallback = new SetDeviceName.Callback() {
        @Override
        public void onDeviceNameSet() {
            finish();
            callback.onDeviceNameSet();
        }

        @Override
        public void onError(SmartPadError smartpadError)    {
            finish();
            callback.onError(smartpadError);
        }
    };

    public SetDevicenNameCommandChain(String name, Callback callback) throws UnsupportedEncodingException {
        this.callback = callback;
        length = name.getBytes("UTF-8").length;
        // Blank names and names longer than 26 bytes are rejected at construction, before any
        // command exists.
        if (name.equals("") || name == null || length > MAX_LENGTH) {
            throw new IllegalArgumentException("Name is blank or exceeds 26 bytes!");
        } else {
            if (length <= CHUNK_MAX_SIZE) {
                setDeviceNameCommand = new SetDeviceName(name.getBytes("UTF-8"), true, lastCommandCallback);
            } else {
                // For example, a 26-byte name becomes an 18-byte chunk that is not the last and an
                // 8-byte final chunk; a 20-byte name gives 18 and 2.
                byte[] firstPart = new byte[CHUNK_MAX_SIZE];
                byte[] secondPart = new byte[length - CHUNK_MAX_SIZE];
                System.arraycopy(name.getBytes("UTF-8"), 0, firstPart, 0, CHUNK_MAX_SIZE);
                System.arraycopy(name.getBytes("UTF-8"), CHUNK_MAX_SIZE, secondPart, 0, length - CHUNK_MAX_SIZE);
                setDeviceNameCommand = new SetDeviceName(firstPart, false, firstCommandCallback);
                setDeviceNameCommand2 = new SetDeviceName(secondPart, true, lastCommandCallback);
            }
        }
    }

    @Override
    protected void reset() {
        // Each run starts from the first command. For a short name this is the only command, and
        // setDeviceNameCommand2 stays null.
        setNextCommand(setDeviceNameCommand);
    }

    public interface Callback {
        void onDeviceNameSet();
        void onError(SmartPadError smartPadError);
    }
}
