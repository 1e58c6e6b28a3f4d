/*
 * Requests upload mode from the pad with fixed request bytes and sorts the reply into
 * acknowledged, not acknowledged or unrecognised, telling its callback of success or of an error.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.commons.SmartPadCommand;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.CommandLogger;

import java.util.Arrays;

/**
 * Command used to switch the Protocol mode from real time writing the packets upload to the storage.
 * 
 */
public class SwitchToUploadModeCommand extends SmartPadCommand {

	private Callback callback;
	
	public SwitchToUploadModeCommand(Callback switchToUploadModeCallback) {
		super(switchToUploadModeCallback);
		callback = switchToUploadModeCallback;
	}

	@Override
	protected String getUID() {
		return getClass().getName();
	}

	@Override
	public byte[] getCommandBytes(int packetIndex) {
		CommandLogger.logCommand(getClass().getSimpleName(), Protocol.REQUEST_SWITCH_TO_UPLOAD_MODE);
		return Protocol.REQUEST_SWITCH_TO_UPLOAD_MODE;
	}

	@Override
	public void onResponse(byte[] data) {
		// Replies are compared whole with Arrays.equals, so a reply with extra or missing bytes
		// falls to the last branch.
		if (Arrays.equals(data, Protocol.RESPONSE_ACKNOWLEDGED)) {
			CommandLogger.logResponse(getClass().getSimpleName(), data, true, "ACK");
			setState(STATE_COMPLETED);
			callback.onSwitchToUploadMode();
		} else if (Arrays.equals(data, Protocol.RESPONSE_NOT_ACKNOWLEDGED)) {
			CommandLogger.logResponse(getClass().getSimpleName(), data, false, "NACK - PROTOCOL GRAPH INCOMPLETE");
			setState(STATE_COMPLETED);
			callback.onError(SmartPadError.ERROR_UNKNOWN);
		} else {
			CommandLogger.logError(getClass().getSimpleName(), data, "PROTOCOL FAILURE");
			setState(STATE_FAILED);
			callback.onError(SmartPadError.ERROR_UNKNOWN);
		}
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
		void onSwitchToUploadMode();
	}
	
}
