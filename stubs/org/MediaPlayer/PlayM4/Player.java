// Stand-in (stubs/, see README) for the native player/decoder library (a renderer).
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native player/decoder library (a renderer), written from the project's
 * callers. It decodes and renders nothing: a port keeps a play clock, a file's length and frame
 * size come from its MP4 header, stream blocks are taken or held in the source buffer, and a
 * picture is a plain black JPEG of the frame size. Errors are PlayerException's codes.
 */
public final class Player {
    private static final int PARA_OVER = 1;
    private static final int ORDER_ERROR = 2;
    private static final int OPEN_FILE_ERROR = 7;
    private static final int BUF_OVER = 11;
    private static final int SUPPORT_FILE_ONLY = 14;
    private static final int FILEHEADER_UNKNOWN = 17;
    private static final int JPEG_COMPRESS_ERROR = 26;
    private static final int INVALID_PORT = 32;

    private static final int PORT_COUNT = 16;
    private static final int STREAM_WIDTH = 704;
    private static final int STREAM_HEIGHT = 576;
    private static final double MAX_RATE = 16;
    private static final long END_CHECK_PERIOD = 20;

    public static class MPInteger {
        public int value;
    }

    public static class MPSystemTime {
        public int year, month, day, hour, min, sec, ms;
    }

    /** A display region; setDisplayRegion is given null, the whole picture. */
    public static class MPRect {
    }

    private static final class Port {
        boolean fileOpen, streamOpen, playing, paused, displayed, ended;
        long lengthMs, playedMs, runningSince, frameTime;
        int width, height, bufferSize, held;
        double rate = 1;
        PlayerCallBack.PlayerPlayEndCB endCB;
        PlayerCallBack.PlayerDisplayCB displayCB;
        Timer endTimer;

        boolean running() {
            return playing && !paused;
        }

        long played() {
            long running = running() ? (long) ((System.nanoTime() - runningSince) / 1e6 * rate) : 0;
            return playedMs + running;
        }

        /** Folds the running time into playedMs before the clock's state changes. */
        void hold() {
            playedMs = played();
            runningSince = System.nanoTime();
        }

        void stopEndTimer() {
            if (endTimer != null) {
                endTimer.cancel();
                endTimer = null;
            }
        }
    }

    private static final Player sInstance = new Player();
    private final Port[] mPorts = new Port[PORT_COUNT];
    private final int[] mLastError = new int[PORT_COUNT];
    private int mSoundPort = -1;

    public static Player getInstance() {
        return sInstance;
    }

    public synchronized int getPort() {
        for (int i = 0; i < PORT_COUNT; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port();
                mLastError[i] = 0;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.stopEndTimer();
        mPorts[port] = null;
        return true;
    }

    public synchronized int getLastError(int port) {
        return (port < 0 || port >= PORT_COUNT) ? INVALID_PORT : mLastError[port];
    }

    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.endCB = callback;
        return true;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callback) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.displayCB = callback;
        return true;
    }

    public synchronized boolean openFile(int port, String path) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.fileOpen || p.streamOpen) {
            return fail(port, ORDER_ERROR);
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return fail(port, OPEN_FILE_ERROR);
        }
        try (IsoFile isoFile = new IsoFile(file)) {
            MovieBox movie = isoFile.getMovieBox();
            MovieHeaderBox header = movie.getMovieHeaderBox();
            p.lengthMs = header.getDuration() * 1000 / header.getTimescale();
            for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                if ("vide".equals(track.getMediaBox().getHandlerBox().getHandlerType())) {
                    p.width = (int) track.getTrackHeaderBox().getWidth();
                    p.height = (int) track.getTrackHeaderBox().getHeight();
                }
            }
        } catch (Exception e) {
            return fail(port, FILEHEADER_UNKNOWN);
        }
        p.fileOpen = true;
        p.playedMs = 0;
        p.ended = false;
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.stopEndTimer();
        p.fileOpen = false;
        return true;
    }

    /**
     * The mode is ignored and only the port is checked, whereas the library switches its stream
     * handling with it.
     */
    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return port(port) != null;
    }

    public synchronized boolean openStream(int port, byte[] header, int length, int bufferSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (header == null || length <= 0) {
            return fail(port, PARA_OVER);
        }
        if (p.fileOpen || p.streamOpen) {
            return fail(port, ORDER_ERROR);
        }
        p.streamOpen = true;
        p.bufferSize = bufferSize;
        // The picture size is fixed here, whatever the header or the stream holds, whereas the
        // library reports the size it decodes.
        p.width = STREAM_WIDTH;
        p.height = STREAM_HEIGHT;
        p.playedMs = 0;
        p.displayed = false;
        p.held = 0;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(port, ORDER_ERROR);
        }
        p.streamOpen = false;
        p.held = 0;
        return true;
    }

    public synchronized boolean play(int port, SurfaceHolder holder) {
        final Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen && !p.streamOpen) {
            return fail(port, ORDER_ERROR);
        }
        if (p.playing) {
            return true;
        }
        // The holder is ignored and nothing is drawn, whereas the library renders the decoded
        // picture onto that surface.
        p.hold();
        p.playing = true;
        p.paused = false;
        if (p.fileOpen) {
            final int index = port;
            p.endTimer = new Timer("Player end " + port, true);
            p.endTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkEnd(index, p);
                }
            }, END_CHECK_PERIOD, END_CHECK_PERIOD);
        }
        return true;
    }

    /** Fires the end callback once, when the clock reaches the file's length. */
    private void checkEnd(int port, Port p) {
        PlayerCallBack.PlayerPlayEndCB callback;
        synchronized (this) {
            if (p.ended || p.played() < p.lengthMs) {
                return;
            }
            p.ended = true;
            callback = p.endCB;
        }
        if (callback != null) {
            callback.onPlayEnd(port);
        }
    }

    public synchronized boolean stop(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.stopEndTimer();
        p.playing = false;
        p.paused = false;
        p.playedMs = 0;
        return true;
    }

    /** flag 1 pauses, 0 resumes; resuming takes in what the source buffer held. */
    public boolean pause(int port, int flag) {
        PlayerCallBack.PlayerDisplayCB display = null;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (!p.playing) {
                return fail(port, ORDER_ERROR);
            }
            p.hold();
            p.paused = flag == 1;
            if (!p.paused && p.held > 0) {
                p.held = 0;
                display = take(p);
            }
        }
        if (display != null) {
            // Here the callback gets no data at all, only the fixed frame size.
            display.onDisplay(port, null, 0, STREAM_WIDTH, STREAM_HEIGHT, 0, 0, 0);
        }
        return true;
    }

    public synchronized boolean fast(int port) {
        return changeRate(port, 2);
    }

    public synchronized boolean slow(int port) {
        return changeRate(port, 0.5);
    }

    private boolean changeRate(int port, double factor) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        double rate = p.rate * factor;
        if (rate > MAX_RATE || rate < 1 / MAX_RATE) {
            return fail(port, PARA_OVER);
        }
        p.hold();
        p.rate = rate;
        return true;
    }

    /** The file's length in seconds, or -1. */
    public synchronized long getFileTime(int port) {
        Port p = port(port);
        if (p == null) {
            return -1;
        }
        if (!p.fileOpen) {
            fail(port, SUPPORT_FILE_ONLY);
            return -1;
        }
        return p.lengthMs / 1000;
    }

    /** The played seconds of the file, or of the stream since it opened; -1 on failure. */
    public synchronized int getPlayedTime(int port) {
        Port p = port(port);
        if (p == null) {
            return -1;
        }
        if (!p.fileOpen && !p.streamOpen) {
            fail(port, ORDER_ERROR);
            return -1;
        }
        long played = p.fileOpen ? Math.min(p.played(), p.lengthMs) : p.played();
        return (int) (played / 1000);
    }

    public synchronized boolean setPlayedTimeEx(int port, int time) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(port, SUPPORT_FILE_ONLY);
        }
        if (time < 0 || time > p.lengthMs) {
            return fail(port, PARA_OVER);
        }
        p.hold();
        p.playedMs = time;
        p.ended = false;
        return true;
    }

    public synchronized boolean setPlayPos(int port, float position) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (position < 0 || position > 1) {
            return fail(port, PARA_OVER);
        }
        return setPlayedTimeEx(port, (int) (position * p.lengthMs));
    }

    public synchronized float getPlayPos(int port) {
        Port p = port(port);
        if (p == null) {
            return -1;
        }
        if (!p.fileOpen || p.lengthMs == 0) {
            fail(port, SUPPORT_FILE_ONLY);
            return -1;
        }
        return Math.min(p.played(), p.lengthMs) / (float) p.lengthMs;
    }

    /**
     * While playing the block is taken at once; the first one after openStream shows a frame.
     * Otherwise it is held in the source buffer, until that is full.
     */
    public boolean inputData(int port, byte[] data, int length) {
        PlayerCallBack.PlayerDisplayCB display;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (!p.streamOpen) {
                return fail(port, ORDER_ERROR);
            }
            if (data == null || length <= 0) {
                return fail(port, PARA_OVER);
            }
            if (!p.running()) {
                if (p.held + length > p.bufferSize) {
                    return fail(port, BUF_OVER);
                }
                p.held += length;
                return true;
            }
            display = take(p);
        }
        if (display != null) {
            // The callback gets the raw stream block and the fixed frame size, not a decoded
            // picture as the library gives, and only for the first frame after openStream.
            display.onDisplay(port, data, length, STREAM_WIDTH, STREAM_HEIGHT, 0, 0, 0);
        }
        return true;
    }

    /** Takes a frame in; gives the display callback when it is the first one shown. */
    private PlayerCallBack.PlayerDisplayCB take(Port p) {
        p.frameTime = System.currentTimeMillis();
        if (p.displayed) {
            return null;
        }
        p.displayed = true;
        return p.displayCB;
    }

    public synchronized int getSourceBufferRemain(int port) {
        Port p = port(port);
        return p == null ? 0 : p.held;
    }

    /** The time of the shown frame: the local time when it was taken in. */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.frameTime == 0) {
            return fail(port, ORDER_ERROR);
        }
        // The local time of intake is used, whereas the library reports the time carried in the
        // stream for the shown frame.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.frameTime);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        time.ms = calendar.get(Calendar.MILLISECOND);
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen && !p.streamOpen) {
            return fail(port, ORDER_ERROR);
        }
        width.value = p.width;
        height.value = p.height;
        return true;
    }

    /** Writes a plain frame of the picture size as a JPEG into buffer. */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if ((!p.fileOpen && !p.streamOpen) || p.width <= 0 || p.height <= 0) {
            return fail(port, ORDER_ERROR);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB), "jpg",
                    jpeg);
        } catch (Exception e) {
            return fail(port, JPEG_COMPRESS_ERROR);
        }
        if (jpeg.size() > Math.min(bufferSize, buffer.length)) {
            return fail(port, BUF_OVER);
        }
        System.arraycopy(jpeg.toByteArray(), 0, buffer, 0, jpeg.size());
        jpegSize.value = jpeg.size();
        return true;
    }

    public synchronized boolean playSound(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(port, ORDER_ERROR);
        }
        // No sound is played; only the port is remembered, whereas the library plays the stream's
        // audio.
        mSoundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        mSoundPort = -1;
        return true;
    }

    /**
     * Only the port is checked; region and holder are ignored, so no picture reaches the surface
     * as it would with the library.
     */
    public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        return port(port) != null;
    }

    public synchronized boolean setDisplayRegion(int port, int region, MPRect rect,
                                                 SurfaceHolder holder, int enable) {
        return port(port) != null;
    }

    /**
     * The frame count is ignored here; only the port is checked.
     */
    public synchronized boolean setDisplayBuf(int port, int frames) {
        return port(port) != null;
    }

    /** The open port, or null with INVALID_PORT as its error. */
    private Port port(int port) {
        if (port < 0 || port >= PORT_COUNT) {
            return null;
        }
        if (mPorts[port] == null) {
            mLastError[port] = INVALID_PORT;
        }
        return mPorts[port];
    }

    private boolean fail(int port, int error) {
        mLastError[port] = error;
        return false;
    }
}
