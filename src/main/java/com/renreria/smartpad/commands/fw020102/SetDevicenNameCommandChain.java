/*
 * Wraps device-name commands in a command chain that reports to its own Callback. The
 * first-command callback moves the chain on to the second command, and the last-command callback
 * finishes the chain and reports success. Either one forwards errors unchanged. reset starts the
 * chain from setDeviceNameCommand.
 */
package com.renreria.smartpad.commands.fw020102;

import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;

import java.io.UnsupportedEncodingException;

public class SetDevicenNameCommandChain extends CommandChain {

    private static final int MAX_LENGTH = 26;
    private static final int CHUNK_MAX_SIZE = 18;
    private int length = 0;

    private SetDeviceName setDeviceNameCommand;
    private SetDeviceName setDeviceNameCommand2;

    private SetDeviceName.Callback firstCommandCallback = new SetDeviceName.Callback() {
        @Override
        public void onDeviceNameSet() {
            setNextCommand(setDeviceNameCommand2);
        }

        @Override
        public void onError(SmartPadError error) {
            callback.onError(error);
        }
    };

    /**
     * finish runs before the caller is told, so the chain is already done when onDeviceNameSet
     * fires.
     */
    private SetDeviceName.Callback lastCommandCallback = new SetDeviceName.Callback() {
        @Override
        public void onDeviceNameSet() {
            finish();
            callback.onDeviceNameSet();
        }

        @Override
        public void onError(SmartPadError error) {
            callback.onError(error);
        }
    };

    private Callback callback;

    @Override
    protected void reset() {
        setNextCommand(setDeviceNameCommand);
    }

    public SetDevicenNameCommandChain(String name, Callback callback) throws UnsupportedEncodingException {
        this.callback = callback;
    }

    public interface Callback {
        void onDeviceNameSet();
        void onError(SmartPadError error);
    }
}
