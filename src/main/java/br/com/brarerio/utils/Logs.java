/*
 * Sends messages to android.util.Log, always under the one tag, Sarue.
 */
package br.com.brarerio.utils;

import android.util.Log;

public class Logs {

    /**
     * SarueStartTest filters the captured log by this tag.
     */
    public static final String TAG = "Sarue";

    public static void i(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    // Called with exception messages, which may be null.
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
