package com.mobile.mediaplayer;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;

import java.io.File;
import java.util.Calendar;

/**
 * Abstract class for the media play services: real time stream, local playback and VOD playback.
 * <p/>
 * This abstract class defines the video playback functions: play, stop, sound play, capture, etc;
 */

public abstract class MediaPlayer {

    /**
     * the success code for playing video
     */
    public static final int START_PLAY_SUCCESS = 0x01;
    /**
     * the failed code for playing video
     */
    public static final int START_PLAY_FAILED = 0x02;
    /**
     * file play end
     */
    public static final int FILE_PLAY_END = 100;

    /**
     * Codes 100 and above report the end of playback. They are kept apart from the start result
     * codes 0x01 and 0x02.
     */
    public static final int VODPLAYER_PLAY_END = 101;

    /**
     * start playing
     *
     * @param surfaceView: the display surface for video, surfaceView
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     */
    public abstract void start(SurfaceView surfaceView) throws MediaPlayerException,
            PlayerException, PNetSDKException, DNetSDKException;

    /**
     * @param surfaceView: the display surface for video, surfaceView
     * @param uri          url
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     */
    public abstract void start(SurfaceView surfaceView, Uri uri) throws MediaPlayerException,
            PlayerException, PNetSDKException, DNetSDKException;

    /**
     * stop playing
     */
    public abstract void stop();

    /**
     * pause playing
     *
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     * @throws MediaPlayerException the exception on Media Player
     */
    public abstract void pause() throws PlayerException, PNetSDKException, DNetSDKException,
            MediaPlayerException;

    /**
     * continue playing if the player has paused
     *
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     * @throws MediaPlayerException the exception on Media Player
     */
    public abstract void resume() throws PlayerException, PNetSDKException, DNetSDKException,
            MediaPlayerException;

    /**
     * use another surface to play.
     *
     * @param surfaceHolder the display surface for video, surface holder
     * @throws PlayerException
     * @throws MediaPlayerException
     */
    public void createViewSurface(SurfaceHolder surfaceHolder) throws PlayerException, MediaPlayerException {
    }

    /**
     * destroy the surface view.
     */
    public void destroyViewSurface() {
    }

    /**
     * make the fast play effect
     *
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     * @throws MediaPlayerException the exception on Media Player
     */
    public abstract void fast() throws MediaPlayerException, PlayerException, PNetSDKException,
            DNetSDKException;

    /**
     * make the slow play effect
     *
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     * @throws MediaPlayerException the exception on Media Player
     */
    public abstract void slow() throws MediaPlayerException, PlayerException, PNetSDKException,
            DNetSDKException;

    /**
     * set the play position
     *
     * @param time the position to play
     * @throws PlayerException      the exception on Player
     * @throws MediaPlayerException the exception on Media Player
     */
    void setPlayPosition(final float time) throws MediaPlayerException, PlayerException {
    }

    /**
     * get the played position
     * 获取当前播放位置
     *
     * @return float
     * @throws PlayerException      the exception on Player
     * @throws DNetSDKException     the exception on DNetSDK
     * @throws MediaPlayerException the exception on Media Player
     */
    protected float getPlayPosition() throws MediaPlayerException, DNetSDKException, PlayerException {
        // The default 0 cannot be told apart from a real position at the start. Players that track
        // position override this method.
        return 0;
    }


    /**
     * get the device's current time and date
     *
     * @return the time and date for device in calendar format
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     */
    public Calendar getOSDTime() throws MediaPlayerException, PlayerException {
        // The default is null, so callers must handle a missing OSD time. FilePlayer does not
        // override this method.
        return null;
    }

    /**
     * get the time for video played
     *
     * @return long
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     */
    public long getPlayedTime() throws MediaPlayerException, PlayerException {
        // The default 0 is returned by players that do not track played time. FilePlayer overrides
        // it with the player's value.
        return 0;
    }

    /**
     * set the played time
     *
     * @param time the time value which playing
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     */
    public void setPlayedTime(final long time) throws MediaPlayerException, PlayerException,
            PNetSDKException, DNetSDKException {
    }

    /**
     * set the played time for the given media file
     *
     * @param time the time value which playing
     * @throws MediaPlayerException the exception on Media Player
     * @throws PlayerException      the exception on Player
     * @throws PNetSDKException     the exception on PNetSDK
     * @throws DNetSDKException     the exception on DNetSDK
     */
    public void setPlayedTime(final long time, Uri mediaFileUri) throws MediaPlayerException, PlayerException,
            PNetSDKException, DNetSDKException {
    }

    /**
     * get the length in time for the video file
     *
     * @return long
     * @throws PlayerException      the exception on Player
     * @throws MediaPlayerException the exception on Media Player
     */
    public long getFileLengthOfTime() throws PlayerException, MediaPlayerException {
        // The default 0 means the length is unknown. FilePlayer overrides it, and there -1 from
        // the player becomes an exception.
        return 0;
    }


    /**
     * start record
     *
     * @param filePath the file path
     * @param fileName the file name
     * @throws MediaPlayerException the exception on Media Player
     */
    public void startRecord(String filePath, String fileName) throws MediaPlayerException {
    }

    /**
     * stop record
     */
    public void stopRecord() {
    }

    /**
     * start audio
     *
     * @throws PlayerException      the exception on Player
     * @throws MediaPlayerException the exception on Media player
     */
    public abstract void startAudio() throws PlayerException, MediaPlayerException;

    /**
     * stop audio
     */
    public abstract void stopAudio();

    /**
     * capture picture
     *
     * @param filePath    the directory path on sdcard
     * @param pictureName the image file which save into sdcard（format is JPEG）
     * @throws PlayerException      the exception on Player
     * @throws MediaPlayerException the exception on Media Player
     */
    public abstract void capture(String filePath, String pictureName) throws PlayerException, MediaPlayerException;

    /**
     * a thumbnail for the captured image
     *
     * @param filePath    the directory path on sdcard
     * @param pictureName The saved image file name，format: cam1.jpg
     * @return File
     * @throws PlayerException      the exception on Player
     * @throws MediaPlayerException the exception on Media Player
     */
    public File captureThumbnailPicture(String filePath, String pictureName) throws PlayerException,
            MediaPlayerException {
        // The default null means this player produces no thumbnail. Callers must check for null
        // before using the returned File.
        return null;

    }

    /**
     * Get the current stream rate
     *
     * @return long
     */
    public abstract long getStreamRate();

    /**
     * media play status
     *
     * @return int
     */
    public abstract int getState();

    /**
     * set the message's callback
     *
     * @throws MediaPlayerException the Exception on media player
     */
    public abstract void setMessageCallback(MediaPlayerMessageCallback messageCallback)
            throws MediaPlayerException;

}
