/*
 * Thin pass-through so the project's log calls can be redirected in one place.
 */
package com.mobile.util;

import android.util.Log;

/**
 * The project's log calls, passed on to android.util.Log.
 */
public final class CLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
