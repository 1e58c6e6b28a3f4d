package com.renreria.smartpad.core.commands;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Reads one characteristic. createCommand names the characteristic to read, and the value read
 * comes back through onCharacteristicRead.
 */
public abstract class ReadCommand implements BleExecutable {

    private int state = Command.STATE_IDLE;

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFinished() {
        return state == Command.STATE_COMPLETED || state == Command.STATE_FAILED;
    }

    public abstract UUID getServiceUUID();

    public abstract UUID createCommand();

    public abstract void onCharacteristicRead(BluetoothGattCharacteristic characteristic);

    public abstract void onCommandSent();

    public abstract void onCommandSendFailed();
}
