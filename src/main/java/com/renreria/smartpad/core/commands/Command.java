package com.renreria.smartpad.core.commands;

import com.renreria.smartpad.enums.SmartPadError;

import java.util.UUID;

/**
 * One write command. BleClient writes its packets to the write characteristic of its service and
 * hands every notification of its response characteristic to processResponse until it is
 * finished. The state moves from STATE_IDLE through STATE_EXECUTING and 2 (sent) to
 * STATE_COMPLETED or STATE_FAILED.
 */
public abstract class Command implements BleExecutable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_EXECUTING = 1;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 5;

    private final Callback callback;
    private int state = STATE_IDLE;

    public interface Callback {
        void onError(SmartPadError error);
    }

    protected Command(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Completed and failed commands are finished; they take no more responses.
     */
    public boolean isFinished() {
        return state == STATE_COMPLETED || state == STATE_FAILED;
    }

    /**
     * Hands one notification to the command.
     *
     * @return true once the command is finished
     */
    public boolean processResponse(byte[] response) {
        onResponse(response);
        return isFinished();
    }

    public int getCommandPacketsCount() {
        return 1;
    }

    public abstract UUID getService();

    public abstract UUID getWriteCharacteristic();

    public abstract UUID getResponseCharacteristic();

    public abstract byte[] getCommandBytes(int packetIndex);

    public abstract void onResponse(byte[] response);

    public abstract void onCommandSent();

    public abstract void onCommandSendFailed();

    protected abstract String getUID();

    @Override
    public String toString() {
        return getUID() + " [state " + state + "]";
    }
}
