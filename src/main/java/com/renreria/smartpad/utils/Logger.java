/*
 * Writes tagged messages to the Android log per caller class only while the global LOG_ENABLED
 * flag is true, and supplies formatting helpers for bytes as hex and BLE client states as names.
 * The d and i pairs share one path: the Object overload checks the flag and forwards the object's
 * class, and the synchronized Class overload looks up or creates that class's context before
 * writing.
 */
package com.renreria.smartpad.utils;

import android.util.Log;

import com.renreria.smartpad.core.BleClient;

import java.util.HashMap;

public class Logger {
    /**
     * Public and mutable, false by default; while false the d and i methods return before touching
     * the context map, and CommandLogger also skips its Android output.
     */
    public static boolean LOG_ENABLED = false;

    /**
     * Per-class contexts, created on first use with tag "log" and enabled. Read and filled only
     * under the Logger class lock, as several threads log at once.
     */
    private static HashMap<Class, LoggerContext> loggers = new HashMap<Class, LoggerContext>();

    private static LoggerContext register(Class clazz, String tag) {
        return register(clazz, tag, true);
    }

    /**
     * Overwrites any existing entry for the class; callers reach it only after containsKey found
     * none.
     */
    private static LoggerContext register(Class clazz, String tag, boolean enabled) {
        LoggerContext ctx = new LoggerContext();
        ctx.clazz = clazz;
        ctx.tag = tag;
        ctx.enabled = enabled;

        loggers.put(clazz, ctx);

        return ctx;
    }


    /**
     * Testing the flag first means obj is dereferenced only while logging is enabled, so a null
     * obj throws NullPointerException only then.
     */
    public static void d(Object obj, String message) {
        if (LOG_ENABLED) {
            d(obj.getClass(), message);
        }
    }

    /**
     * Static synchronized, so it locks on Logger.class, the same lock i uses, which keeps the map
     * checks and inserts from interleaving.
     */
    public static synchronized void d(Class clazz, String message) {
        if (!LOG_ENABLED)
            return;

        LoggerContext ctx = null;

        if (!loggers.containsKey(clazz)) {
            ctx = register(clazz, "log");
        } else {
            ctx = loggers.get(clazz);
        }

        if (ctx != null && ctx.enabled) {
            // Written through Log.e, so these entries carry error priority; the bracketed part
            // holds the class's toString and the current thread's name.
            Log.e(ctx.tag, "YYY" + " [" + ctx.clazz + "@" + Thread.currentThread().getName() + "] " + message);
        }
    }


    public static void i(Object obj, String message) {
        if (LOG_ENABLED) {
            i(obj.getClass(), message);
        }
    }

    public static synchronized void i(Class clazz, String message) {
        if (!LOG_ENABLED)
            return;

        LoggerContext ctx = null;

        if (!loggers.containsKey(clazz)) {
            ctx = register(clazz, "log");
        } else {
            ctx = loggers.get(clazz);
        }

        if (ctx != null && ctx.enabled) {
            Log.i(ctx.tag, "YYY" + " [" + ctx.clazz + "@" + Thread.currentThread().getName() + "] " + message);
        }
    }


    private static class LoggerContext {
        Class clazz;
        String tag;
        boolean enabled;
    }


    /**
     * Null yields the text null and an empty array an empty string; otherwise each byte becomes
     * two uppercase hex digits, high nibble first.
     */
    public static String bytesToHex(byte[] bytes) {

        String ret;

        if (bytes == null) {
            ret = "null";
        } else {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF turns negative bytes into 0 to 255, so each nibble index stays
                // in 0 to 15; (byte) 0xAB gives A then B.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            ret = new String(hexChars);
        }

        return ret;
    }


    public static String getBleStateAsString(int state) {

        String ret;

        // Switch labels must be compile-time constants, so each BleClient state used here is one,
        // and their values must be distinct for this to compile.
        switch (state) {

            case BleClient.STATE_GATT_DISCONNECTED:
                ret = "STATE_GATT_DISCONNECTED";
                break;
            case BleClient.STATE_GATT_CONNECTION_REQUESTED:
                ret = "STATE_GATT_CONNECTION_REQUESTED";
                break;
            case BleClient.STATE_GATT_CONNECTING:
                ret = "STATE_GATT_CONNECTING";
                break;
            case BleClient.STATE_GATT_CONNECTED:
                ret = "STATE_GATT_CONNECTED";
                break;
            case BleClient.STATE_GATT_DISCONNECT_REQUESTED:
                ret = "STATE_GATT_DISCONNECT_REQUESTED";
                break;
            case BleClient.STATE_GATT_DISCONNECTING:
                ret = "STATE_GATT_DISCONNECTING";
                break;
            case BleClient.STATE_GATT_CONNECTION_FAILED:
                ret = "STATE_GATT_CONNECTION_FAILED";
                break;
            case BleClient.STATE_GATT_READY:
                ret = "STATE_GATT_READY";
                break;
            case BleClient.STATE_GATT_SETUP_FAILED:
                ret = "STATE_GATT_SETUP_FAILED";
                break;
            case BleClient.STATE_GATT_SERVICES_PROCESSED:
                ret = "STATE_GATT_SERVICES_PROCESSED";
                break;
            case BleClient.STATE_GATT_CHARACTERISTIC_NOTIFICATION_SUCCESS:
                ret = "STATE_GATT_CHARACTERISTIC_NOTIFICATION_SUCCESS";
                break;
            case BleClient.STATE_GATT_SERVICES_DISCOVERED:
                ret = "STATE_GATT_SERVICES_DISCOVERED";
                break;
            case BleClient.STATE_GATT_SERVICES_DISCOVERED_FAILURE:
                ret = "STATE_GATT_SERVICES_DISCOVERED_FAILURE";
                break;
            case BleClient.STATE_GATT_CONNECTION_REQUEST_FAILED:
                ret = "STATE_GATT_CONNECTION_REQUEST_FAILED";
                break;
            case BleClient.STATE_GATT_DISCONNECTED_CLEANING:
                ret = "STATE_GATT_DISCONNECTED_CLEANING";
                break;
            case BleClient.STATE_GATT_ENABLING_CHARACTERISTICS:
                ret = "STATE_GATT_ENABLING_CHARACTERISTICS";
                break;
            // Values outside the list keep their number, so 99 gives unknown(99).
            default:
                ret = "unknown(" + state + ")";
                break;
        }

        return ret;
    }


    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

}
