/*
 * Plays a local media file onto a SurfaceView through the native Player library, and adds pause,
 * resume, speed, seek, sound and JPEG capture on top of it. start() takes the shared Player
 * instance. startPlayer() then gets a port, registers this object as the end-of-file callback,
 * opens the path taken from the Uri and plays it on the view's SurfaceHolder; the port-based calls
 * afterwards all pass that port. mPlayerHandle and mPlayerPort together mark a live session:
 * checkPlayerHandle() rejects calls when either is unset, and stop() clears both.
 * mCurrentPlaybackStatus gates most controls through checkIsOnPlay(), so a paused player refuses
 * capture, seeking and speed changes until resume().
 */
package com.mobile.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.util.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * a file player for playing file on device
 */
class FilePlayer extends MediaPlayer implements PlayerCallBack.PlayerPlayEndCB {

    private final String TAG = "FilePlayer";
    private final String THUMBNAILDIR = "thumbnails";
    /**
     * Sentinel held by mPlayerPort whenever no native port is owned; checkPlayerHandle() and
     * startPlayer() compare against it.
     */
    private final int ERROR_PLAYER_PORT = -1;
    /**
     * Compared against the time and position results of the native player; in getPlayPosition()
     * the int -1 is widened to -1.0f for the float comparison.
     */
    private final int ERROR_VALUE = -1;
    /**
     * The three status values getState() can return; mCurrentPlaybackStatus starts at STATUS_STOP
     * and only start, pause, resume and stop change it.
     */
    private final int STATUS_STOP = 0x00;
    private final int STATUS_PLAYING = 0x01;
    private final int STATUS_PAUSE = 0x02;
    /**
     * Target size of every thumbnail; together with the height it also sets the divisor for the
     * decode sample size in getThumbailBitmap().
     */
    private final int THUMBNAIL_PICTURE_WIDTH = 88;
    private final int THUMBNAIL_PICTURE_HEIGHT = 72;
    /**
     * Message code that onPlayEnd() passes to the registered MediaPlayerMessageCallback.
     */
    private final int FILE_FINISHED = 0X01;
    /**
     * Byte size of the last frame, as width * height * 3, from getPictureSize();
     * getThumbailBitmap() reads it, so a JPEG must be fetched before a thumbnail is decoded, as
     * captureThumbnailPicture() does.
     */
    private int mPictureSize = 0;
    private int mCurrentPlaybackStatus = STATUS_STOP;

    /**
     * Native port owned by this player between a successful startPlayer() and stop(); every
     * failure path that frees the port resets this field to the sentinel.
     */
    private int mPlayerPort = ERROR_PLAYER_PORT;
    /**
     * Set once by the constructor; its path is what startPlayer() opens.
     */
    private Uri mUri = null;
    /**
     * Shared instance from Player.getInstance(); stop() and several startPlayer() failure paths
     * set it back to null, which makes checkPlayerHandle() fail.
     */
    private Player mPlayerHandle = null;

    private SurfaceView mSurfaceView = null;

    /**
     * Thumbnail target created by createThumbnailFile() and returned by captureThumbnailPicture();
     * it is cleared when creating or writing the file fails.
     */
    private File mPicThumbnailFile = null;
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Target of the last full-size capture; writePictureToFile() and removePictureFile() delete
     * the file and clear this field on failure.
     */
    private File mPictureFile = null;

    /**
     * Receives the end-of-file message; it stays null until setMessageCallback() is called.
     */
    private MediaPlayerMessageCallback mMediaPlayerMessageCallback = null;


    /**
     * @param uri the path's player to play
     * @throws MediaPlayerException throw this exception when media player exception occur
     */
    protected FilePlayer(Uri uri) throws MediaPlayerException {
        // Only stores the Uri; no port or file is taken until start() is called.
        initialize(uri);
    }

    /**
     * A null Uri is rejected here, so mUri is non-null once construction succeeds.
     */
    private void initialize(final Uri uri) throws MediaPlayerException {
        if (uri == null) {
            throw new MediaPlayerException("initialize() Uri is null!",
                    MediaPlayerException.ERROR_URI_NULL);
        }
        mUri = uri;
    }


    /**
     * media player object must be call start() method to play when it created
     *
     * @param surfaceView the surfaceview object to display video
     * @throws MediaPlayerException
     * @throws PlayerException
     */
    @Override
    public synchronized void start(SurfaceView surfaceView)
            throws MediaPlayerException, PlayerException {
        if (surfaceView == null) {
            throw new MediaPlayerException(
                    "start() fail, mSurfaceView is null ",
                    MediaPlayerException.ERROR_PARAM_EXCEPTION);
        }
        // Stored before startPlayer() because getSurfaceHolder() reads mSurfaceView, not a
        // parameter.
        mSurfaceView = surfaceView;
        mPlayerHandle = Player.getInstance();

        if (mPlayerHandle == null) {
            throw new MediaPlayerException("initialize() Player handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        // Status becomes PLAYING only after startPlayer() returns; if it throws, the status keeps
        // its earlier value and the controls gated by checkIsOnPlay() stay locked.
        startPlayer();
        mCurrentPlaybackStatus = STATUS_PLAYING;
    }

    /**
     * Follows the same steps as start(SurfaceView): the url argument is not read, and the file
     * played is still the Uri given to the constructor.
     */
    @Override
    public void start(SurfaceView surfaceView, Uri url) throws MediaPlayerException,
            PlayerException,
            PNetSDKException, DNetSDKException {
        if (surfaceView == null) {
            throw new MediaPlayerException(
                    "start() fail, mSurfaceView is null ",
                    MediaPlayerException.ERROR_PARAM_EXCEPTION);
        }
        mSurfaceView = surfaceView;
        mPlayerHandle = Player.getInstance();

        if (mPlayerHandle == null) {
            throw new MediaPlayerException("initialize() Player handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        startPlayer();
        mCurrentPlaybackStatus = STATUS_PLAYING;
    }

    /**
     * The order matters: a port is needed for every later call, the end callback is set before the
     * file is opened, and play needs an open file and a surface. Each native failure releases what
     * was taken so far before throwing.
     */
    private void startPlayer() throws MediaPlayerException, PlayerException {
        String pathString = getPath();

        // getPath() maps both a null Uri and a null path to "", so this one check covers all of
        // them.
        if (pathString == null || pathString.equals("")) {
            throw new MediaPlayerException("initialize() Uri is null!",
                    MediaPlayerException.ERROR_URI_NULL);
        }

        if (mPlayerHandle == null) {
            throw new MediaPlayerException("startPlayer(): Player handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        //get the player's play port
        mPlayerPort = mPlayerHandle.getPort();
        // A port of -1 means the player gave no port; the handle is dropped, so a new start() must
        // fetch it again.
        if (ERROR_PLAYER_PORT == mPlayerPort) {
            mPlayerHandle = null;
            throw new MediaPlayerException("startPlayer(): Player port error!",
                    MediaPlayerException.ERROR_PLAYER_PORT);
        }

        boolean ret = mPlayerHandle.setFileEndCB(mPlayerPort, this);

        // getError() runs before the port is freed and reset, because it reads the last error of
        // mPlayerPort; after the reset checkPlayerHandle() would fail and it would return -1
        // instead.
        if (!ret) {
            int errorCode = getError();
            mPlayerHandle.freePort(mPlayerPort);
            mPlayerPort = ERROR_PLAYER_PORT;

            throw new PlayerException("StartPlayer() fail, mPlayerHandle.setFileEndCB() return false", errorCode);
        }

        // play local file
        ret = mPlayerHandle.openFile(mPlayerPort, pathString);
        if (!ret) {
            int errorCode = getError();
            mPlayerHandle.freePort(mPlayerPort);
            mPlayerPort = ERROR_PLAYER_PORT;

            throw new PlayerException("startPlayer() fail, mPlayerHandle.openFile() return false",
                    errorCode);
        }
        // This failure throws a MediaPlayerException with no native error code, as the problem
        // lies with the view and not the player.
        mSurfaceHolder = getSurfaceHolder();
        if (mSurfaceHolder == null) {
            mPlayerHandle = null;
            throw new MediaPlayerException("startPlayer() fail, mSurface is null !",
                    MediaPlayerException.ERROR_MEDIAPLAYER_SURFACE_NULL);
        }
        ret = mPlayerHandle.play(mPlayerPort, mSurfaceHolder);
        if (!ret) {
            int errorCode = getError();
            // The file is closed before its port is freed, undoing openFile() and getPort() in
            // reverse order.
            mPlayerHandle.closeFile(mPlayerPort);
            mPlayerHandle.freePort(mPlayerPort);

            mPlayerPort = ERROR_PLAYER_PORT;
            mPlayerHandle = null;

            throw new PlayerException("startPlayer() fail, mPlayerHandle.play() failed!",
                    errorCode);
        }

    }

    /**
     * get the surface holder object from surfaceView in application
     *
     * @return SurfaceHolder
     */
    private SurfaceHolder getSurfaceHolder() {

        // Returns null after logging instead of throwing; startPlayer() turns a null result into
        // an exception.
        if (mSurfaceView == null) {
            CLog.e(TAG, "getSurface() surfaceView is null!");
            return null;
        }

        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();

        if (surfaceHolder == null) {
            CLog.e(TAG, "getSurface() surfaceHolder is null!");
            return null;
        }

        return surfaceHolder;
    }

    /**
     * get the file's path buffer
     *
     * @return byte[]
     */
    private byte[] getPathBuffer() {
        // Builds a NUL-terminated copy of the path in the platform's default charset; for example,
        // the 6-byte path "/a.mp4" gives a 7-byte array whose last byte is 0. A null Uri gives an
        // empty array.
        String path = "";

        if (mUri == null) {
            return new byte[0];
        }

        path = mUri.getPath();
        byte[] pathBytes = path.getBytes();
        int length = pathBytes.length;
        byte[] pathBuffer = new byte[length + 1];
        System.arraycopy(pathBytes, 0, pathBuffer, 0, length);
        pathBuffer[length] = 0;

        return pathBuffer;
    }

    /**
     * get the file's path
     *
     * @return String
     */
    private String getPath() {

        // Never returns null, so callers only need to test for "".
        if (mUri == null) {
            return "";
        }

        String path = mUri.getPath();
        if (path == null) {
            path = "";
        }

        return path;

    }

    /**
     * stop playing
     */
    @Override
    public synchronized void stop() {
        // Stops playback, closes the file and frees the port, in that order, before clearing
        // state. With no live session, checkPlayerHandle() throws, the exception is only printed
        // and nothing changes, so stopping twice is harmless.
        try {
            checkPlayerHandle();
            mPlayerHandle.stop(mPlayerPort);

            mPlayerHandle.closeFile(mPlayerPort);
            mPlayerHandle.freePort(mPlayerPort);
            mPlayerHandle = null;
            mPlayerPort = ERROR_PLAYER_PORT;
            mCurrentPlaybackStatus = STATUS_STOP;
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }

    }

    /**
     * pause playing
     *
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    @Override
    public synchronized void pause() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        // Pausing is allowed only from PLAYING, so pausing twice fails with the not-playing error.
        checkIsOnPlay();

        CLog.d(TAG, "pause(), mPlayerPort:" + mPlayerPort);

        // The second argument selects pause (1) or resume (0); resume() sends 0 on the same call.
        boolean isPauseSuccess = mPlayerHandle.pause(mPlayerPort, 1);
        if (!isPauseSuccess) {
            int errorCode = getError();
            throw new PlayerException(
                    "pause() fail, mPlayerHandle.setVideoWindow() return false ! ", errorCode);
        }
        mCurrentPlaybackStatus = STATUS_PAUSE;
    }

    /**
     * continue playing if the player has paused
     *
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    @Override
    public synchronized void resume() throws PlayerException, MediaPlayerException {
        // Unlike pause(), there is no status check here, so resume() also succeeds on a player
        // that is already playing, as long as a session exists.
        checkPlayerHandle();

        boolean isResumeSuccess = mPlayerHandle.pause(mPlayerPort, 0);

        if (!isResumeSuccess) {
            int errorCode = getError();
            throw new PlayerException("resume() Player resume failed!", errorCode);
        }
        mCurrentPlaybackStatus = STATUS_PLAYING;
    }

    @Override
    public void createViewSurface(SurfaceHolder surfaceHolder) throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        // The result of setVideoWindow() is not checked; only setDisplayRegion() decides whether a
        // PlayerException is thrown.
        mPlayerHandle.setVideoWindow(mPlayerPort, 0, surfaceHolder);

        boolean ret = mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, surfaceHolder, 1);

        if (!ret) {
            int errorCode = getError();
            throw new PlayerException("resume() player setVideoWindow failed, port:" + mPlayerPort + " and ErrorCode: ", errorCode);
        }

    }

    @Override
    public void destroyViewSurface() {
        try {
            checkPlayerHandle();
            // Passing a null holder detaches the surface while the file keeps its port; any
            // missing-session error is only printed.
            mPlayerHandle.setVideoWindow(mPlayerPort, 0, null);
            mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, null, 1);
        } catch(MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * start audio
     *
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    @Override
    public void startAudio() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        // Sound can be started only while PLAYING, not while paused.
        checkIsOnPlay();

        boolean isStartAudioSuccess = mPlayerHandle.playSound(mPlayerPort);

        if (!isStartAudioSuccess) {
            int errorCode = getError();
            throw new PlayerException("startAudio() fail, mPlayerHandle.playSound return false !",
                    errorCode);
        }
    }

    /**
     * stop audio
     */
    @Override
    public void stopAudio() {
        // Every failure here, including the not-playing check, is caught and printed, so callers
        // never see an error. stopSound() takes no port argument.
        try {
            checkPlayerHandle();
            checkIsOnPlay();

            boolean isStopAudioSuccess = mPlayerHandle.stopSound();

            if (!isStopAudioSuccess) {
                int errorCode = getError();
                throw new PlayerException(
                        "stopAudio() fail, mPlayerHandle.playSound return false !", errorCode);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * capture picture  to file
     *
     * @param filePath    saving picture file path
     * @param pictureName saving picture file name
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    @Override
    public void capture(String filePath, String pictureName) throws PlayerException,
            MediaPlayerException {
        // Only the playback status is checked here; getPictureOnJPEG() performs the handle and
        // port check.
        checkIsOnPlay();

        byte[] pictureBuffer = getPictureOnJPEG();

        if (pictureBuffer == null || pictureBuffer.length == 0) {
            throw new MediaPlayerException("MediaPlayer get picture data error!",
                    MediaPlayerException.ERROR_CAPTURE_PIC_DATA_ERROR);
        }

        // The target file is created before any data is written; a write failure then deletes it
        // again, so a failed capture leaves no empty file behind.
        boolean ret = createPictureFile(filePath, pictureName);
        if (!ret) {
            pictureBuffer = null;
            throw new MediaPlayerException("MediaPlayer capture failed!",
                    MediaPlayerException.ERROR_CAPTURE_FILE_CREATE_FAILED);
        }

        ret = writePictureToFile(pictureBuffer, pictureBuffer.length);
        if (!ret) {
            pictureBuffer = null;
            // writePictureToFile() already deletes the file and clears mPictureFile when writing
            // throws, in which case this call returns at its null check.
            removePictureFile();
            throw new MediaPlayerException("MediaPlayer capture failed!",
                    MediaPlayerException.ERROR_CAPTURE_FILE_WRITE_FAILED);
        }
    }

    /**
     * capture thumbnail picture  to file
     *
     * @param filePath    saving file path
     * @param pictureName saving picture name, format: cam1.jpg
     * @return Object:File
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    @Override
    public synchronized File captureThumbnailPicture(String filePath, String pictureName)
            throws PlayerException, MediaPlayerException {
        // Uses the same steps as capture(), but the frame is decoded, scaled to 88x72 and saved
        // under a "thumbnails" subdirectory of filePath. The returned File is the same object held
        // in mPicThumbnailFile.
        checkIsOnPlay();

        byte[] pictureBuffer = getPictureOnJPEG();

        if (pictureBuffer == null || pictureBuffer.length == 0) {
            pictureBuffer = null;
            throw new MediaPlayerException("MediaPlayer get picture data error!",
                    MediaPlayerException.ERROR_CAPTURE_PIC_DATA_ERROR);
        }

        boolean ret = createThumbnailFile(filePath, pictureName);

        if (!ret) {
            pictureBuffer = null;
            throw new MediaPlayerException("MediaPlayer capture thumbail pic failed!",
                    MediaPlayerException.ERROR_CAPTURE_THUMBAIL_PIC_CREATE_FAILED);
        }

        ret = writeThumbnailPictureToFile(pictureBuffer, pictureBuffer.length);

        if (!ret) {
            pictureBuffer = null;
            removeThumbnailFile();
            throw new MediaPlayerException("MediaPlayer capture thumbail pic write failed!",
                    MediaPlayerException.ERROR_CAPTURE_THUMBAIL_PIC_WRITE_FAILED);
        }

        return mPicThumbnailFile;
    }

    /**
     * get the cache of the picture on JPEG format
     *
     * @return byte[]:the picture's data
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    private byte[] getPictureOnJPEG() throws PlayerException, MediaPlayerException {
        // The buffer is sized from getPictureSize(), and getJPEG() reports the real JPEG length in
        // jpgSize. For example, a 704x576 frame gives a 1,216,512-byte buffer, of which only the
        // encoded bytes are returned.
        checkPlayerHandle();
        int picSize = getPictureSize();

        // A zero or negative frame size yields an empty array, which both capture methods turn
        // into the picture-data error.
        if (picSize <= 0) {
            return new byte[0];
        }

        byte[] pictureBuffer = new byte[picSize];

        Player.MPInteger jpgSize = new Player.MPInteger();
        boolean ret = mPlayerHandle.getJPEG(mPlayerPort, pictureBuffer, picSize, jpgSize);

        if (!ret) {
            int errorCode = getError();
            throw new PlayerException("getPictureOnJPEG() Player getJPEG failed!", errorCode);
        }

        int jpgLength = jpgSize.value;

        // A reported length of zero or less is treated the same as an empty frame.
        if (jpgLength <= 0) {
            pictureBuffer = null;
            return new byte[0];
        }

        // wrap() shares pictureBuffer, and array() returns the whole backing array whatever the
        // offset and length were, so the copy below is what trims the result.
        ByteBuffer jpgBuffer = ByteBuffer.wrap(pictureBuffer, 0, jpgLength);
        if (jpgBuffer == null) {
            pictureBuffer = null;
            return new byte[0];
        }

        // only the first jpgLength bytes hold the JPEG data
        return Arrays.copyOf(jpgBuffer.array(), jpgLength);
    }

    /**
     * Three bytes per pixel gives the buffer size for getJPEG() and the figure getThumbailBitmap()
     * later divides.
     */
    private int getPictureSize() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();

        boolean ret = mPlayerHandle.getPictureSize(mPlayerPort, width, height);

        if (!ret) {
            int errorCode = getError();
            throw new PlayerException("Player getPictureSize failed!", errorCode);
        }

        // For example, width 704 and height 576 give 704 * 576 * 3 = 1,216,512.
        mPictureSize = width.value * height.value * 3;

        return mPictureSize;
    }

    /**
     * Returns the absolute path of the directory, or "" for empty input or any exception. mkdir()
     * makes only the last path element, so its parent must already exist; a path that already
     * exists is used as it is.
     */
    private String createFileDir(String path) {
        File tempFile = null;

        if (path == null || path.equals("")) {
            return "";
        }

        try {
            tempFile = new File(path);

            if (null != tempFile && !tempFile.exists()) {
                tempFile.mkdir();
                tempFile.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return tempFile.getAbsolutePath();
    }

    /**
     * Creates an empty file at dirPath/fileName; an existing file is kept here and later
     * overwritten, because FileOutputStream truncates it.
     */
    private boolean createPictureFile(String path, String fileName) {
        if (path == null || fileName == null || path.equals("") || fileName.equals("")) {
            return false;
        }

        String dirPath = createFileDir(path);
        if (dirPath == null || dirPath.equals("")) {
            return false;
        }

        try {

            mPictureFile = new File(dirPath + File.separator + fileName);

            if (null != mPictureFile && !mPictureFile.exists()) {
                mPictureFile.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            mPictureFile = null;
            return false;
        }

        return true;
    }

    /**
     * Deletes the capture target and clears the field; any exception is only printed.
     */
    private void removePictureFile() {
        try {
            if (mPictureFile == null) {
                return;
            }

            mPictureFile.delete();
            mPictureFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the file at dirPath/thumbnails/fileName. For example, "/sdcard/cap" and "cam1.jpg"
     * give "/sdcard/cap/thumbnails/cam1.jpg". Any exception clears mPicThumbnailFile and returns
     * false.
     */
    private boolean createThumbnailFile(String path, String fileName) {
        File tempFile = null;
        if (path == null || fileName == null || path.equals("") || fileName.equals("")) {
            return false;
        }

        String dirPath = createFileDir(path);
        if (dirPath == null || dirPath.equals("")) {
            return false;
        }

        try {

            tempFile = new File(dirPath + File.separator + THUMBNAILDIR);

            if (null != tempFile && !tempFile.exists()) {
                tempFile.mkdir();
                tempFile.createNewFile();
            }

            mPicThumbnailFile = new File(tempFile.getAbsolutePath() + File.separator + fileName);

            if (null != mPicThumbnailFile && !mPicThumbnailFile.exists()) {
                mPicThumbnailFile.createNewFile();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            tempFile = null;
            mPicThumbnailFile = null;
            return false;
        }

    }

    /**
     * Deletes the thumbnail target and clears the field; a null field makes this a no-op.
     */
    private void removeThumbnailFile() {
        try {
            if (mPicThumbnailFile == null) {
                return;
            }

            mPicThumbnailFile.delete();
            mPicThumbnailFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the raw JPEG bytes as received, with no decoding. On an I/O error it closes the
     * stream, deletes the file and clears mPictureFile before returning false.
     */
    private boolean writePictureToFile(byte[] picData, int length) {
        FileOutputStream fOut = null;

        if (picData == null || length <= 0) {
            return false;
        }

        if (mPictureFile == null) {
            return false;
        }

        try {

            if (!mPictureFile.exists()) {
                mPictureFile.createNewFile();
            }

            // Opening the stream truncates any earlier content, so a reused file name ends up
            // holding only the new picture.
            fOut = new FileOutputStream(mPictureFile);
            fOut.write(picData, 0, length);
            fOut.flush();
            fOut.close();
            fOut = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            fOut = null;
            mPictureFile.delete();
            mPictureFile = null;
            return false;
        }

        return true;
    }

    /**
     * Unlike writePictureToFile(), the bytes are decoded and re-encoded, so the file holds the
     * scaled 88x72 bitmap and not the player's JPEG.
     */
    private boolean writeThumbnailPictureToFile(byte[] thumbnailPic, int length) {
        FileOutputStream fOut = null;
        Bitmap bitmap = null;

        if (thumbnailPic == null || length <= 0) {
            return false;
        }

        if (mPicThumbnailFile == null) {
            return false;
        }

        // A decode failure returns false with the empty file still in place;
        // captureThumbnailPicture() then removes it.
        bitmap = getThumbailBitmap(thumbnailPic, length);
        if (bitmap == null) {
            return false;
        }

        try {
            fOut = new FileOutputStream(mPicThumbnailFile);
            // Quality 100 is the highest JPEG quality value for Bitmap.compress().
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            fOut = null;

        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            fOut = null;
            bitmap = null;

            removeThumbnailFile();
            return false;
        }

        return true;
    }

    /**
     * Decodes at a reduced scale chosen from mPictureSize, then stretches the result to exactly
     * 88x72, whatever the frame's aspect ratio.
     */
    private Bitmap getThumbailBitmap(byte[] bitmapByteArray, int bitmapDataLength) {
        if (bitmapByteArray == null || bitmapByteArray.length <= 0) {
            return null;
        }

        BitmapFactory.Options tempOptions = new BitmapFactory.Options();

        // The sample size is the square root of the area ratio, minus 0.5. For a 704x576 frame,
        // 1,216,512 / 19,008 = 64, sqrt gives 8.0, minus 0.5 gives 7.5, and the cast gives 7;
        // BitmapFactory rounds that down to the power of two 4. Equal sizes give 0, which the
        // decoder treats as 1.
        tempOptions.inSampleSize = (int) Math.abs(Math.sqrt(mPictureSize
                / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT * 3)) - 0.5);

        // Only the first bitmapDataLength bytes are decoded, which matches the trimmed JPEG
        // length.
        Bitmap bmp = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapDataLength,
                tempOptions);
        if (bmp == null) {
            return null;
        }
        // Filtering is on, so the downscale is smoothed rather than nearest-neighbour.
        bmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_PICTURE_WIDTH, THUMBNAIL_PICTURE_HEIGHT,
                true);

        if (bmp == null) {
            return null;
        }

        return bmp;
    }

    /**
     * make the fast play effect
     *
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    @Override
    public void fast() throws PlayerException, MediaPlayerException {
        // Both speed changes require PLAYING; a false result is reported with the player's last
        // error code.
        checkPlayerHandle();
        checkIsOnPlay();

        boolean isFastSuccess = mPlayerHandle.fast(mPlayerPort);

        if (!isFastSuccess) {
            int errorCode = getError();
            throw new PlayerException("Player fast failed!", errorCode);
        }

    }

    /**
     * make the slow play effect
     *
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    @Override
    public void slow() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        checkIsOnPlay();

        boolean isSlowSuccess = mPlayerHandle.slow(mPlayerPort);

        if (!isSlowSuccess) {
            int errorCode = getError();
            throw new PlayerException("Player fast failed!", errorCode);
        }

    }

    /**
     * get the media player status
     *
     * @return int : STATUS_STOP, STATUS_PLAYING, STATUS_PAUSE
     */
    @Override
    public int getState() {

        // Returns the stored status without asking the native player, so it reflects only the
        // calls made on this object.
        return mCurrentPlaybackStatus;
    }

    /**
     * get the length in time for the video file
     *
     * @return long : the time value
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    @Override
    public long getFileLengthOfTime() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        checkIsOnPlay();

        // A result of -1 is treated as failure; any other value is returned unchanged.
        long time = mPlayerHandle.getFileTime(mPlayerPort);

        if (ERROR_VALUE == time) {
            int errorCode = getError();
            throw new PlayerException("getFileLengthOfTime() Player getFileTime failed!", errorCode);
        }

        return time;

    }

    /**
     * get the time for video played
     *
     * @return long time
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    @Override
    public long getPlayedTime() throws PlayerException, MediaPlayerException {

        checkPlayerHandle();
        checkIsOnPlay();

        // The player returns an int here, which is widened to long on return.
        int time = mPlayerHandle.getPlayedTime(mPlayerPort);

        if (ERROR_VALUE == time) {
            int errorCode = getError();
            throw new PlayerException("getFileLengthOfTime() Player getPlayedTime failed!",
                    errorCode);
        }

        return time;

    }

    /**
     * set the played time
     *
     * @param time the time value which playing
     * @throws MediaPlayerException media player exception
     * @throws PlayerException      player exception
     */
    @Override
    public void setPlayedTime(long time) throws MediaPlayerException, PlayerException {

        checkPlayerHandle();
        checkIsOnPlay();

        // The long is cast to int, so values outside the int range wrap before they reach the
        // player.
        boolean isSuccess = mPlayerHandle.setPlayedTimeEx(mPlayerPort, (int) time);

        if (!isSuccess) {
            int errorCode = getError();
            throw new PlayerException("setPlayedTime() fail, Player setPlayedTimeEx failed!",
                    errorCode);
        }
    }

    /**
     * set the play position
     *
     * @param position float position which played, must not be negative
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */

    @Override
    protected void setPlayPosition(float position) throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        checkIsOnPlay();
        // Only negative values are rejected here; any upper limit is left to setPlayPos().
        if (position < 0) {
            throw new MediaPlayerException("setPlayPosition() param position: " + position
                    + "is error!", MediaPlayerException.ERROR_PARAM_EXCEPTION);
        }
        boolean isSuccess = mPlayerHandle.setPlayPos(mPlayerPort, position);

        if (!isSuccess) {
            int errorCode = getError();
            throw new PlayerException("setPlayPosition() Player setPlayPos failed!", errorCode);
        }

    }

    /**
     * get the played position
     *
     * @return float
     * @throws PlayerException      player exception
     * @throws MediaPlayerException media player exception
     */
    @Override
    protected float getPlayPosition() throws PlayerException, MediaPlayerException {
        // There is no status check, so the position can be read while paused as long as a session
        // exists.
        checkPlayerHandle();
        float pos = mPlayerHandle.getPlayPos(mPlayerPort);

        if (ERROR_VALUE == pos) {
            int errorCode = getError();
            throw new PlayerException("getPlayPosition() Player getPlayPos failed!", errorCode);
        }

        return pos;
    }

    /**
     * get the value when playing stream
     *
     * @return long 0
     */
    @Override
    public long getStreamRate() {

        // File playback reports no stream rate and always returns 0.
        return 0;
    }

    @Override
    public void setMessageCallback(MediaPlayerMessageCallback messageCallback)
            throws MediaPlayerException {
        // A null callback is rejected, so once a callback has been set it cannot be cleared
        // through this method.
        if (messageCallback == null) {
            throw new MediaPlayerException("setMessageCallback() messageCallback is null!",
                    MediaPlayerException.ERROR_MEDIAPLAYER_MESSAGE_CALLBACK_NULL);
        }

        mMediaPlayerMessageCallback = messageCallback;
    }

    /**
     * The handle is tested before the port, so a stopped player reports the null-handle error and
     * not the port error.
     */
    private void checkPlayerHandle() throws MediaPlayerException {
        if (mPlayerHandle == null) {
            throw new MediaPlayerException("Player Handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        if (ERROR_PLAYER_PORT == mPlayerPort) {
            throw new MediaPlayerException("Player Port error!",
                    MediaPlayerException.ERROR_PLAYER_PORT);
        }
    }

    /**
     * implement the player callback method
     */
    public void onPlayEnd(int port) {
        // Without a callback, the end of the file is only logged. The code sent is FILE_FINISHED,
        // 0x01, with both extra arguments 0. The argument port is not forwarded.
        if (mMediaPlayerMessageCallback == null) {
            CLog.e(TAG, "mMediaPlayerMessageCallback is null !");
            return;
        }
        mMediaPlayerMessageCallback.onMessageCallback(FILE_FINISHED, 0, 0);
    }

    /**
     * Only PLAYING passes; both PAUSE and STOP fail with the same error code.
     */
    protected void checkIsOnPlay() throws MediaPlayerException {
        if (STATUS_PLAYING != mCurrentPlaybackStatus) {
            throw new MediaPlayerException("MediaPlayer is not on Play.",
                    MediaPlayerException.ERROR_MEDIAPLAYER_NOT_NO_PLAYING);
        }
    }

    /**
     * get the media player's exception code
     *
     * @return int
     */
    public int getError() {
        // Returns -1 instead of throwing when there is no session, so it can be called inside
        // failure paths; callers must call it before resetting mPlayerPort.
        try {
            checkPlayerHandle();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
            return -1;
        }

        // The error read is the one belonging to mPlayerPort, so it reflects the last native call
        // made on that port.
        return mPlayerHandle.getLastError(mPlayerPort);
    }

}
