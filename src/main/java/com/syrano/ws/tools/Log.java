package com.syrano.ws.tools;

/**
 * SDK log, written to the device log.
 */
public class Log {
    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
