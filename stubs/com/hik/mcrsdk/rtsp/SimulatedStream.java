// Stand-in (stubs/, see README) for the RTSP client library with the camera or platform behind it (a device).
package com.hik.mcrsdk.rtsp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in part, no library's: the stream that the simulated camera, platform or recorder sends,
 * in process, on a thread of its own. A header (type 1) first, then one data block (type 2) per
 * second of stream, each holding its sequence number and time, at real-time pace; each speed
 * step (-3..3) halves or doubles the pace. A playback window ends after its last second; a live
 * stream runs until stop(). It can also save the header and the data that follow to a file.
 */
public final class SimulatedStream implements Runnable {
    public interface Sink {
        void onBlock(int type, byte[] data, int length);

        void onFinished();
    }

    public static final int HEADER = 1;
    public static final int DATA = 2;
    public static final int BLOCK_SIZE = 16 * 1024;
    private static final long SECOND = 1000;
    private static final int MAX_SPEED = 3;

    private final byte[] mHeader;
    private final long mStart;
    private final long mEnd;
    private final Sink mSink;
    private final Thread mThread;
    private boolean mPaused = false;
    private boolean mStopped = false;
    private int mSpeed = 0;
    private long mSent = 0;
    private FileOutputStream mSaveFile = null;

    /** end 0 makes a live stream; otherwise start and end (ms) are the playback window. */
    public SimulatedStream(String header, long start, long end, Sink sink) {
        mHeader = header.getBytes();
        mStart = start;
        mEnd = end;
        mSink = sink;
        mThread = new Thread(this, "SimulatedStream");
        mThread.setDaemon(true);
        mThread.start();
    }

    @Override
    public void run() {
        deliver(HEADER, mHeader);
        long time = mEnd == 0 ? System.currentTimeMillis() : mStart;
        for (int sequence = 0; mEnd == 0 || time < mEnd; sequence++, time += SECOND) {
            if (!await(sequence > 0)) {
                return;
            }
            deliver(DATA, ByteBuffer.allocate(BLOCK_SIZE).putInt(sequence).putLong(time).array());
            synchronized (this) {
                mSent = time + SECOND - mStart;
            }
        }
        mSink.onFinished();
    }

    /** Waits out one period of the pace, if asked, and while paused; false once stopped. */
    private synchronized boolean await(boolean pace) {
        try {
            long until = System.currentTimeMillis() + (long) (SECOND / Math.pow(2, mSpeed));
            for (long left = until - System.currentTimeMillis(); pace && !mStopped && left > 0;
                 left = until - System.currentTimeMillis()) {
                wait(left);
            }
            while (mPaused && !mStopped) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return !mStopped;
    }

    private void deliver(int type, byte[] data) {
        mSink.onBlock(type, data, data.length);
        synchronized (this) {
            if (mSaveFile != null && type == DATA) {
                try {
                    mSaveFile.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void setPaused(boolean paused) {
        mPaused = paused;
        notifyAll();
    }

    /** One speed step up (1) or down (-1); false past the bounds. */
    public synchronized boolean changeSpeed(int step) {
        if (Math.abs(mSpeed + step) > MAX_SPEED) {
            return false;
        }
        mSpeed += step;
        return true;
    }

    /** 0 to 100 of the playback window sent; 0 for a live stream. */
    public synchronized int getPosition() {
        return mEnd == 0 ? 0 : (int) (Math.min(mSent, mEnd - mStart) * 100 / (mEnd - mStart));
    }

    /** Saves the header, then the data that follow, to fileName. */
    public synchronized boolean save(String fileName) {
        stopSaving();
        try {
            mSaveFile = new FileOutputStream(fileName);
            mSaveFile.write(mHeader);
            return true;
        } catch (IOException e) {
            stopSaving();
            return false;
        }
    }

    public synchronized void stopSaving() {
        try {
            if (mSaveFile != null) {
                mSaveFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSaveFile = null;
    }

    /** Ends the stream; no block is delivered after it returns. */
    public void stop() {
        synchronized (this) {
            mStopped = true;
            notifyAll();
        }
        if (Thread.currentThread() != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopSaving();
    }
}
