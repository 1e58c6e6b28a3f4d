/*
 * Holds one prebuilt command per mode. Each time the chain resets, it queues only the command that
 * matches the current mode, so setMode has to be called before the chain starts. Both command
 * callbacks finish the chain before reporting, and they turn the command results into the chain's
 * four outcomes.
 */
package com.renreria.smartpad.commands.fw000100;

import com.renreria.smartpad.commands.fw010202.Authorize;
import com.renreria.smartpad.commands.fw010202.CheckAuthorization;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.enums.SmartPadError;

/**
 * The handshake of the earliest firmware: in mode 1 it checks that the pad still knows the
 * central, in mode 2 it authorizes the central through the pad's user confirmation. It runs the
 * same Authorize and CheckAuthorization commands as later firmware.
 */
public class HandShakeCommandChain extends CommandChain {

    public static final int MODE_CHECK_AUTHORIZATION = 1;
    public static final int MODE_AUTHORIZE = 2;

    private final Callback callback;
    private final CheckAuthorization checkAuthorizationCommand;
    private final Authorize authorizeCommand;
    /**
     * Defaults to a check, and any value other than MODE_AUTHORIZE also runs the check.
     */
    private int mode = MODE_CHECK_AUTHORIZATION;

    public interface Callback {
        void onCheckAuthorizationSuccess();

        void onCheckAuthorizationFailed(SmartPadError error);

        void onUserConfirmationTimeout();

        void onUserConfirmationSuccess();
    }

    public HandShakeCommandChain(byte[] centralID, Callback callback) {
        this.callback = callback;
        // The callback fields below are set before this body runs, because field initializers run
        // before the constructor body, so both commands get non-null callbacks. Both commands
        // share the central id and are reused on every run.
        checkAuthorizationCommand = new CheckAuthorization(centralID, checkAuthorizationCallback);
        authorizeCommand = new Authorize(centralID, authorizeCallback);
    }

    /**
     * MODE_CHECK_AUTHORIZATION or MODE_AUTHORIZE; read when the chain starts.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void reset() {
        // For example, setMode(2) queues Authorize, while setMode(1) or the default queues
        // CheckAuthorization.
        setNextCommand(mode == MODE_AUTHORIZE ? authorizeCommand : checkAuthorizationCommand);
    }

    private CheckAuthorization.Callback checkAuthorizationCallback = new CheckAuthorization.Callback() {
        @Override
        public void onAuthorizationSuccess() {
            // The chain is finished first, so the caller's callback runs after it has ended.
            finish();
            callback.onCheckAuthorizationSuccess();
        }

        @Override
        public void onError(SmartPadError error) {
            finish();
            callback.onCheckAuthorizationFailed(error);
        }
    };

    private Authorize.Callback authorizeCallback = new Authorize.Callback() {
        @Override
        public void onUserConfirmationAcknowledged() {
            finish();
            callback.onUserConfirmationSuccess();
        }

        @Override
        public void onError(SmartPadError error) {
            finish();
            // A confirmation timeout has its own outcome, and every other authorize error is
            // reported as a failed check.
            if (error == SmartPadError.ERROR_USER_CONFIRMATION_TIMEOUT) {
                callback.onUserConfirmationTimeout();
            } else {
                callback.onCheckAuthorizationFailed(error);
            }
        }
    };
}
