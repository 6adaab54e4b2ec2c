/*
 * Test listener that keeps only stream headers, decoded to text. Tests then await a header
 * containing a given text.
 */
package com.mobile.netSDK;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A listener that keeps the stream headers an engine passes on. */
public final class Headers implements DataAndMessageCallback {
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void onDataCallback(int type, byte[] data, int length) {
        if (type == 1) {
            // Decoded with the platform default charset, using only the first length bytes.
            received.add(new String(data, 0, length));
        }
    }

    @Override
    public void onMessageCallback(int message, int user, byte[] info) {
    }

    /** Waits for a header that contains text. */
    public void await(String text) throws InterruptedException {
        // Polls every 20 ms for up to 3 s, rescanning all headers so one that arrived earlier
        // still counts.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            for (String header : received) {
                if (header.contains(text)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        // Fails with the received headers in the message, to show what did arrive.
        assertTrue(received + " has no " + text, false);
    }
}
