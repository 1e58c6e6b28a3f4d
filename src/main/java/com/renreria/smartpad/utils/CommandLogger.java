/*
 * Builds one-line text entries for commands sent and responses received, rendering payloads as
 * uppercase hex through Logger.bytesToHex, and funnels each entry through one private log method
 * tagged with a LogType. The callback and flags are static, so one setting applies to all callers
 * and threads.
 */
package com.renreria.smartpad.utils;

import android.util.Log;

/**
 * Formats command and response traces. Every entry goes to the callback, and verbose only gates
 * the log output under TAG.
 */
public class CommandLogger {

    private static final String TAG = "Command Logger";

    public static final boolean DEBUG = true;
    private static boolean verbose = true;

    /**
     * Null by default; while null, entries are only formatted and possibly written to the Android
     * log. Setting it replaces any previous callback.
     */
    private static Callback callback = null;

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean verbose) {
        CommandLogger.verbose = verbose;
    }

    public static void setCallback(Callback callback) {
        CommandLogger.callback = callback;
    }


    public static void logCommand(String commandName, byte[] bytes) {
        String log = "Command || Command  Name: " + commandName + " | Bytes: " + Logger.bytesToHex(bytes);
        log(log, LogType.COMMAND);
    }

    public static void logCommand(String commandName, byte[] bytes, String command) {
        String log = "Command || Command  Name: " + commandName + " | Command: " + command + " | Bytes: " + Logger.bytesToHex(bytes);
        log(log, LogType.COMMAND);

    }

    /**
     * The parsed flag picks the type: true gives RESPONSE_SUCCESS, false gives RESPONSE_FAIL. A
     * null bytes array is printed as the text null.
     */
    public static void logResponse(String commandName, byte[] bytes, boolean parsed) {
        String log = "Response || Command Name: " + commandName + " | Response Bytes: " + Logger.bytesToHex(bytes);
        log(log, parsed ? LogType.RESPONSE_SUCCESS : LogType.RESPONSE_FAIL);
    }

    public static void logResponse(String commandName, byte[] bytes, boolean parsed, String response) {
        String log = "Response || Command Name: " + commandName + " | Response: " + response + " | Response Bytes: " + Logger.bytesToHex(bytes);
        log(log, parsed ? LogType.RESPONSE_SUCCESS : LogType.RESPONSE_FAIL);
    }

    public static void logError(String commandName, byte[] bytes, String errorMessage) {
        String log = "Error! || Command Name: " + commandName + " | Error: " + errorMessage + " | Response Bytes: " + Logger.bytesToHex(bytes);
        log(log, LogType.ERROR);
    }

    public static void logSendFailed(String commandName) {
        String log = "Command Send FAILED || Command Name: " + commandName;
        log(log, LogType.ERROR);
    }

    public static void logSent(String commandName) {
        String log = "Command Sent || Command Name: " + commandName;
        log(log, LogType.COMMAND);
    }

    /**
     * The callback runs synchronously on the caller's thread before any Android log write,
     * whatever verbose says.
     */
    private static void log(String logInfo, LogType type) {
        if (callback != null) {
            callback.onLog(logInfo, type);
        }

        // Output under TAG appears only if Logger.LOG_ENABLED is also true.
        if (verbose && Logger.LOG_ENABLED) {
            // Successful traffic goes out at info priority, while failed responses and errors go
            // out at debug priority.
            switch (type) {
                case COMMAND:
                case RESPONSE_SUCCESS:
                    Log.i(TAG, logInfo);
                    break;
                case RESPONSE_FAIL:
                    Log.d(TAG, logInfo);
                    break;
                case ERROR:
                    Log.d(TAG, logInfo);
                    break;
            }
        }
    }


    /**
     * Chosen per entry by the public log methods; the switch in log maps each value to an Android
     * log priority.
     */
    public enum LogType {
        COMMAND,
        RESPONSE_SUCCESS,
        RESPONSE_FAIL,
        ERROR
    }

    public interface Callback {
        void onLog(String logInfo, LogType logType);
    }
}
