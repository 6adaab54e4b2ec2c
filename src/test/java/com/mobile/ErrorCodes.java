/*
 * Test helper for any exception type that offers getErrorCode().
 */
package com.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.function.ThrowingRunnable;
import org.robolectric.util.ReflectionHelpers;

/** Checks the getErrorCode() of the exception that the project's call throws. */
public final class ErrorCodes {
    public static void expect(int code, ThrowingRunnable call) {
        // Any Exception subtype counts as thrown; the code is read by reflection, so
        // DNetSDKException, PNetSDKException and MediaPlayerException all work without a shared
        // type.
        Throwable thrown = assertThrows(Exception.class, call);
        assertEquals(code, (int) ReflectionHelpers.callInstanceMethod(thrown, "getErrorCode"));
    }
}
