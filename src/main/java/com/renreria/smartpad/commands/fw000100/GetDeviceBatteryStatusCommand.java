/*
 * Requests the battery state and passes it to onDeviceBatteryStateReceived. Every reply is treated
 * as a battery report: byte 2 gives the level and byte 3 the charging flag. The reply must
 * therefore hold at least four bytes, or the array access throws.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.CommandLogger;

public class GetDeviceBatteryStatusCommand extends SmartPadCommand {

    private static final byte NOT_CHARGING = 0;
    private static final byte CHARGING = 1;
    private Callback callback;

    public GetDeviceBatteryStatusCommand(Callback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    protected String getUID() {
        return this.getClass().getName();
    }

    @Override
    public byte[] getCommandBytes(int packetIndex) {
        CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_GET_DEVICE_BATTERY_CHARDING_STATUS);
        return Protocol.REQUEST_GET_DEVICE_BATTERY_CHARDING_STATUS;
    }

    @Override
    public void onResponse(byte[] response) {
        // Read as unsigned, so a byte of 0xC8 gives 200 rather than -56.
        int level = ByteUtils.bytesToUINT8(response, 2);
        // Only a flag byte equal to 1 counts as charging; 0 and every other value give false.
        boolean charging = response[3] == CHARGING;
        CommandLogger.logResponse(getClass().getSimpleName(), response, true, " Level = " + level + " | Charging = " + charging);
        setState(STATE_COMPLETED);
        callback.onDeviceBatteryStateReceived(level, charging);
    }

    @Override
    public void onCommandSendFailed() {
        CommandLogger.logSendFailed(getClass().getSimpleName());
        setState(STATE_FAILED);
    }

    @Override
    public void onCommandSent() {
        CommandLogger.logSent(getClass().getSimpleName());
        setState(2);
    }

    public interface Callback extends Command.Callback {
        void onDeviceBatteryStateReceived(int level, boolean charging);
    }
}
