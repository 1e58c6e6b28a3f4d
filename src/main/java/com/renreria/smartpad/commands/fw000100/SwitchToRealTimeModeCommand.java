/*
 * Sends the fixed real-time-mode request bytes and logs each step. On a reply it marks the command
 * completed and calls its callback's onSwitchToRealTimeMode, while a failed send only marks it
 * failed.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.utils.CommandLogger;

public class SwitchToRealTimeModeCommand extends SmartPadCommand {

	private Callback callback;

	public SwitchToRealTimeModeCommand(Callback callback) {
		super(callback);

		this.callback = callback;
	}

	@Override
	protected String getUID() {
		return getClass().getName();
	}

	@Override
	public byte[] getCommandBytes(int packetIndex) {
		CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_SWITCH_TO_REAL_TIME_MODE);
		return Protocol.REQUEST_SWITCH_TO_REAL_TIME_MODE;
	}


	@Override
	public void onResponse(byte[] data) {
		// Any reply counts as success: its bytes are logged but never compared against an expected
		// response.
		CommandLogger.logResponse(getClass().getSimpleName(), data, true);

		setState(STATE_COMPLETED);

		callback.onSwitchToRealTimeMode();
	}

	@Override
	public void onCommandSendFailed() {
		CommandLogger.logSendFailed(getClass().getSimpleName());
		// A failed send sets only the state, and the callback is not told.
		setState(STATE_FAILED);
	}

	@Override
	public void onCommandSent() {
		CommandLogger.logSent(getClass().getSimpleName());
		setState(2);
	}

	public interface Callback extends Command.Callback {
		void onSwitchToRealTimeMode();
	}
}
