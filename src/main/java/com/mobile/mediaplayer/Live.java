/*
 * Plays a live stream by pulling data through a NetSDKEngine and handing it to the PlayM4 Player
 * to decode and draw on a SurfaceView. The constructor gets the Player instance, builds the engine
 * from the Uri and registers this object as the engine's data and message listener. start stores
 * the surface and calls liveStart. The engine then delivers bytes to onDataCallback, where a type
 * 1 header opens a decoder port and other data is pushed with bounded retries. The first onDisplay
 * after a header sets mIsOnPlay and sends message 1; mIsOnPlay gates capture, recording, audio and
 * OSD time. stop undoes this in order, and pause, resume, fast, slow and seeking throw a
 * not-supported error.
 */
package com.mobile.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.exception.DNetSDKException;
import com.mobile.exception.MediaPlayerException;
import com.mobile.exception.PNetSDKException;
import com.mobile.exception.PlayerException;
import com.mobile.netSDK.DataAndMessageCallback;
import com.mobile.netSDK.NetSDKEngine;
import com.mobile.netSDK.NetSDKEngineFactory;
import com.mobile.util.CLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 自定义播放器类
 */
class Live extends MediaPlayer implements DataAndMessageCallback,
        PlayerCallBack.PlayerDisplayCB {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Marks mPlayerPort as holding no decoder port; openPlayer, processStreamHeader, closePlayer
     * and checkPlayerHandle all compare against this -1.
     */
    protected final int ERROR_HANDLE = -1; // 无效的句柄

    /**
     * Retry budget for one data block; with WAITTING_TIME at 10 ms, a block that never gets in
     * holds the calling thread for about 15 × 10 = 150 ms before it is dropped.
     */
    private final int INPUT_STREAM_TIME = 15; // 解码失败时，重新解码的最大次数

    /**
     * Sub-directory appended under the caller's thumbnail path by createThumbnailFile.
     */
    private final String THUMBNAILDIR = "thumbnails"; // 截取的缩略图目录

    private final String NOT_SUPPORTED_OPERATION = "Not supported operation!";

    // 缩略图的规格
    private final int THUMBNAIL_PICTURE_WIDTH = 88;

    /**
     * Together with the width, gives the 88x72 target that getThumbailBitmap scales to and uses to
     * estimate its sample size.
     */
    private final int THUMBNAIL_PICTURE_HEIGHT = 72;

    /**
     * One of the two values mMediaPlayerState takes; start proceeds only from the stop value and
     * stop only from this one.
     */
    protected final int MEDIAPLAYER_STATE_STATE = 0; // 当前开启状态

    protected final int MEDIAPLAYER_STOP_STATE = 1; // 当前停止状态

    /**
     * Passed to openStream as the decoder's stream buffer size: 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private final int MEDIAPLAYER_BUFFER_CAPACITY = 1024 * 1024 * 5; // 5M缓冲

    /**
     * JPEG quality handed to Bitmap.compress when writing thumbnails.
     */
    private final int PICTURE_QUALITY = 100;

    /**
     * Used as the pause between failed inputData attempts in processStreamData.
     */
    protected final int WAITTING_TIME = 10; // 播放器向播放库源推流延时的时间（毫秒）

    /**
     * Stays -1 until openPlayer obtains a port, and closePlayer or a failed early openPlayer step
     * puts it back to -1.
     */
    protected int mPlayerPort = ERROR_HANDLE; // 当前的播放器的端口

    /**
     * Counts down on each failed inputData and is restored to INPUT_STREAM_TIME at the end of
     * every processStreamData call, whether the block got in or was dropped.
     */
    private int mStreamInputTimes = INPUT_STREAM_TIME;

    /**
     * Set by the constructor and by the two-argument start; startNetSDK uses it both to rebuild
     * the engine and to call liveStart.
     */
    private Uri mUri = null; // 当前需要播放的数据的URI内容

    protected Player mPlayerHandle = null; // 播放处理方法

    /**
     * openPlayer reads its holder when a header arrives, so start must have stored it before the
     * engine delivers a header.
     */
    private SurfaceView mPlayerView = null; // 视频图像，用于播放时或者截图使用

    /**
     * Guards start and stop against repeats; it is separate from mIsOnPlay, which only turns true
     * after a frame is shown.
     */
    protected int mMediaPlayerState = MEDIAPLAYER_STOP_STATE; // 正在播放的状态

    /**
     * True only from the first onDisplay after a header until stop; checkIsOnPlay throws while it
     * is false.
     */
    protected boolean mIsOnPlay = false; // 播放中/暂停中

    /**
     * Set by destroyViewSurface and cleared by createViewSurface; processStreamData stops feeding
     * data while it is set.
     */
    private boolean mPlayerSurfaceDestroyMark = false;

    /**
     * width × height × 3 from the most recent getPictureSize; getThumbailBitmap reads it, so it
     * reflects the frame just grabbed by getPictureOnJPEG.
     */
    private int mPictureSize = 0; // 图像的大小

    /**
     * Running total of received bytes, headers included, since the last stop; it is not divided by
     * any time span.
     */
    private long mStreamDataBlock = 0; // 数据流速

    /**
     * Target of the latest thumbnail; set by createThumbnailFile, written by
     * writeThumbnailPictureToFile and returned by captureThumbnailPicture.
     */
    private File mPicThumbnailFile = null;

    /**
     * Target of the latest capture; set by createPictureFile and used by writePictureToFile and
     * removePictureFile.
     */
    private File mPictureFile = null;

    /**
     * 拉流底层实现的类
     */
    protected NetSDKEngine mNetSDKEngine = null;

    /**
     * May be null; every use in this class checks for null before calling it.
     */
    protected MediaPlayerMessageCallback mMessageCallback = null; // 上层支持的消息回调

    /**
     * Cleared when a header opens the player, so only the first frame after each header is
     * reported by onDisplay.
     */
    protected boolean mIsFirstFrameDraw = false;

    /**
     * Set at the top of stop so a processStreamData loop on the data thread leaves at its next
     * check; cleared by start.
     */
    protected boolean mIsProcessStop = false;

    /**
     * Fails with MediaPlayerException when the Uri is null, the Player instance is null or the
     * factory returns no engine.
     */
    protected Live(Uri uri) throws MediaPlayerException {
        initialize(uri);
    }

    /**
     * Also called from startNetSDK after stop has dropped the engine, so it fetches the Player
     * instance again and registers this object as listener on the new engine.
     */
    private void initialize(Uri uri) throws MediaPlayerException {
        if (null == uri) {
            CLog.d(TAG, "initialize() null == uri");
            throw new MediaPlayerException("initialize() Uri is null!",
                    MediaPlayerException.ERROR_URI_NULL);
        }

        mUri = uri;

        // 获取播放器句柄
        mPlayerHandle = Player.getInstance();
        if (mPlayerHandle == null) {
            throw new MediaPlayerException("initialize() Player handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        // 创建支持的拉流播放类对象
        mNetSDKEngine = NetSDKEngineFactory.createNetSDKEngine(uri);
        // Throws if the factory returned null, so an unsupported Uri fails here at construction
        // rather than later at start.
        checkNetSDKHandle();
        // Without this the engine has nowhere to send data or messages, and onDataCallback and
        // onMessageCallback would never run.
        mNetSDKEngine.setDataAndMessageListener(this);

        CLog.d(TAG, "initialize() success");
    }

    /**
     * Returns with only a log when already started. The state moves to started before the surface
     * is checked, and every failure path below sets it back to stop so a later start is accepted.
     */
    @Override
    public synchronized void start(SurfaceView surfaceView)
            throws DNetSDKException, MediaPlayerException, PNetSDKException {
        if (!checkIsStopState()) {
            CLog.e(TAG, "start(), not stop state");
            return;
        }
        // Lets processStreamData accept data again after an earlier stop set the flag.
        mIsProcessStop = false;
        // Set before the checks below so that the guard at the top rejects another start while
        // this one runs.
        setStartState();

        if (surfaceView == null) {
            setStopState();
            CLog.e(TAG, "start(), live start failed");
            throw new MediaPlayerException("start() live start failed!",
                    MediaPlayerException.ERROR_PARAM_EXCEPTION);
        }

        // 记录渲染图像的surface
        mPlayerView = surfaceView;

        // 开启直播
        try {
            // Each of the three exception types gets the same rollback: stop state,
            // stopCheckThread, then the exception is rethrown to the caller.
            startNetSDK();
        } catch (DNetSDKException e) {
            setStopState();
            stopCheckThread();
            throw e;
        } catch (PNetSDKException e) {
            setStopState();
            stopCheckThread();
            throw e;
        } catch (MediaPlayerException e) {
            setStopState();
            stopCheckThread();
            throw e;
        }
    }

    /**
     * Empty in this class; the start failure paths call it after restoring the stop state.
     */
    public void stopCheckThread() {
    }

    /**
     * Unlike the one-argument start this one is not synchronized and returns with no log when the
     * player is not stopped; it replaces mUri first so startNetSDK streams from the given Uri.
     */
    @Override
    public void start(SurfaceView surface, Uri uri) throws MediaPlayerException, PlayerException, PNetSDKException,
            DNetSDKException {
        mUri = uri;
        if (!checkIsStopState()) {
            return;
        }
        mIsProcessStop = false;
        setStartState();

        if (surface == null) {
            setStopState();
            throw new MediaPlayerException("start() live start failed!",
                    MediaPlayerException.ERROR_PARAM_EXCEPTION);
        }

        // 记录渲染图像的surface
        mPlayerView = surface;

        // 开启直播
        try {
            startNetSDK();
        } catch (DNetSDKException e) {
            setStopState();
            stopCheckThread();
            throw e;
        } catch (PNetSDKException e) {
            setStopState();
            stopCheckThread();
            throw e;
        } catch (MediaPlayerException e) {
            setStopState();
            stopCheckThread();
            throw e;
        }
    }

    protected void startNetSDK() throws DNetSDKException, PNetSDKException,
            MediaPlayerException {
        // stop() drops the engine, so a start after a stop creates it again.
        if (mNetSDKEngine == null) {
            // initialize also re-registers the listener and re-reads the Player instance, not only
            // the engine.
            initialize(mUri);
        }
        checkNetSDKHandle();
        // The engine starts pulling from the current mUri and afterwards calls back into
        // onDataCallback with headers and data.
        mNetSDKEngine.liveStart(mUri);
    }

    /**
     * Synchronized with the one-argument start. The stop flag is raised before the state check so
     * a feeding loop stops even if the state is already stop.
     */
    @Override
    public synchronized void stop() {
        // 停止直播
        mIsProcessStop = true;
        if (checkIsStopState()) {
            return;
        }

        // 停止录像
        stopRecord();

        // Recording is stopped first because stopRecord needs both mIsOnPlay and the engine. This
        // call drops the engine reference until the next start creates a new one.
        stopNetSDK();

        // 清除带宽统计时的数据
        cleanStreamRate();

        // Frees the decoder port after the engine is stopped; if no header ever opened a port,
        // checkPlayerHandle throws inside closePlayer and only a stack trace is printed.
        closePlayer();

        // 恢复为默认的参数配置
        mIsOnPlay = false;
        // Puts the state back so the next start passes its guard.
        setStopState();
    }

    /**
     * If the engine is already null the check throws and only a stack trace is printed; otherwise
     * liveStop runs before the reference is dropped.
     */
    protected void stopNetSDK() {
        try {
            checkNetSDKHandle();
            mNetSDKEngine.liveStop();
            mNetSDKEngine = null;
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() throws MediaPlayerException, DNetSDKException,
            PNetSDKException, PlayerException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    @Override
    public void pause() throws MediaPlayerException, PlayerException,
            DNetSDKException, PNetSDKException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    /**
     * Requires a valid handle and open port, else checkPlayerHandle throws. The destroy mark is
     * cleared first so processStreamData resumes feeding. The setVideoWindow result is not
     * checked; a failed setDisplayRegion throws PlayerException carrying the player's last error.
     */
    @Override
    public void createViewSurface(SurfaceHolder holder) throws PlayerException,
            MediaPlayerException {
        // 创建ViewSurface
        mPlayerSurfaceDestroyMark = false;

        checkPlayerHandle();

        mPlayerHandle.setVideoWindow(mPlayerPort, 0, holder);

        boolean result = mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null,
                holder, 1);
        if (!result) {
            throw new PlayerException(
                    "player setDisplayRegion failed and ErrorCode: ",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
    }

    /**
     * The mark is set first so processStreamData stops pushing data before the window is detached;
     * if no port is open the exception is only printed.
     */
    @Override
    public void destroyViewSurface() {
        // 停止ViewSurface
        mPlayerSurfaceDestroyMark = true;
        try {
            checkPlayerHandle();

            mPlayerHandle.setVideoWindow(mPlayerPort, 0, null);

            mPlayerHandle.setDisplayRegion(mPlayerPort, 0, null, null, 1);
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fast() throws MediaPlayerException, DNetSDKException,
            PNetSDKException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    @Override
    public void slow() throws MediaPlayerException, DNetSDKException,
            PNetSDKException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    @Override
    public void setPlayPosition(float pos) throws MediaPlayerException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    @Override
    protected float getPlayPosition() throws MediaPlayerException,
            DNetSDKException {
        // 直播没有此功能
        throw new MediaPlayerException(NOT_SUPPORTED_OPERATION,
                MediaPlayerException.ERROR_NOT_SUPPORT_OPERATION);
    }

    /**
     * Needs the player to be showing frames and to hold a port. The player's system time is copied
     * field by field into a Calendar from getInstance, so every field from year to millisecond is
     * overwritten.
     */
    @Override
    public Calendar getOSDTime() throws MediaPlayerException, PlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        Player.MPSystemTime mpOsdTime = new Player.MPSystemTime();
        boolean result = mPlayerHandle.getSystemTime(mPlayerPort, mpOsdTime);
        if (!result) {
            throw new PlayerException("getSystemTime() failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        Calendar osdTime = Calendar.getInstance();
        osdTime.set(Calendar.YEAR, mpOsdTime.year);
        // Calendar months start at zero while this value is taken as starting at one, so a month
        // of 3 becomes 2, which is Calendar.MARCH.
        osdTime.set(Calendar.MONTH, mpOsdTime.month - 1);
        osdTime.set(Calendar.DAY_OF_MONTH, mpOsdTime.day);
        osdTime.set(Calendar.HOUR_OF_DAY, mpOsdTime.hour);
        osdTime.set(Calendar.MINUTE, mpOsdTime.min);
        osdTime.set(Calendar.SECOND, mpOsdTime.sec);
        osdTime.set(Calendar.MILLISECOND, mpOsdTime.ms);

        return osdTime;
    }

    /**
     * 图片截取
     *
     * @param path      保存路径
     * @param imageName 保存文件名
     */
    @Override
    public synchronized void capture(String path, String imageName)
            throws PlayerException, MediaPlayerException {
        // Only allowed after the first frame has been shown.
        checkIsOnPlay();

        // An empty array here means the picture size was zero, the buffer could not be allocated
        // or the decoder reported no JPEG bytes; a getJPEG failure throws PlayerException instead.
        byte[] picData = getPictureOnJPEG();
        if (null == picData || 0 == picData.length) {
            throw new MediaPlayerException("MediaPlayer get picture data error!",
                    MediaPlayerException.ERROR_CAPTURE_PIC_DATA_ERROR);
        }

        /** 创建图像文件*/
        boolean result = createPictureFile(path, imageName);
        if (false == result) {
            picData = null;
            throw new MediaPlayerException("MediaPlayer capture failed!",
                    MediaPlayerException.ERROR_CAPTURE_FILE_CREATE_FAILED);
        }

        /** 保存图像文件*/
        result = writePictureToFile(picData, picData.length);
        if (!result) {
            picData = null;
            removePictureFile();
            throw new MediaPlayerException("MediaPlayer capture failed!",
                    MediaPlayerException.ERROR_CAPTURE_FILE_WRITE_FAILED);
        }

        return;
    }

    @Override
    public synchronized File captureThumbnailPicture(String picThumbnailPath,
                                                     String picName) throws PlayerException,
            MediaPlayerException {
        // Produces path/thumbnails/picName holding an 88x72 JPEG and returns that file.
        checkIsOnPlay();

        // The full-size JPEG is grabbed first; getPictureSize inside it also refreshes
        // mPictureSize, which the thumbnail sample size depends on.
        byte[] picThumbnailData = getPictureOnJPEG();
        if (null == picThumbnailData || 0 == picThumbnailData.length) {
            picThumbnailData = null;
            throw new MediaPlayerException("MediaPlayer get picture data error!",
                    MediaPlayerException.ERROR_CAPTURE_PIC_DATA_ERROR);
        }

        /** 创建缩略图文件*/
        boolean result = createThumbnailFile(picThumbnailPath, picName);
        if (false == result) {
            picThumbnailData = null;
            throw new MediaPlayerException("MediaPlayer capture thumbail pic failed!",
                    MediaPlayerException.ERROR_CAPTURE_THUMBAIL_PIC_CREATE_FAILED);
        }

        /** 保存缩略图*/
        result = writeThumbnailPictureToFile(picThumbnailData,
                picThumbnailData.length);
        if (!result) {
            picThumbnailData = null;
            removeThumbnailFile();
            throw new MediaPlayerException(
                    "MediaPlayer capture thumbail pic write failed!",
                    MediaPlayerException.ERROR_CAPTURE_THUMBAIL_PIC_WRITE_FAILED);
        }

        return mPicThumbnailFile;
    }

    /**
     * 拉取JPEG格式的图片数据
     */
    private byte[] getPictureOnJPEG() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        byte[] picData = null;

        int bufferSize = getPictureSize(); // 申请内存
        if (bufferSize <= 0) {
            // Size problems and allocation failure both return an empty array, which the capture
            // methods turn into ERROR_CAPTURE_PIC_DATA_ERROR.
            return new byte[0];
        }

        try {
            picData = new byte[bufferSize];
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            picData = null;
            return new byte[0];
        }

        Player.MPInteger jpgsize = new Player.MPInteger(); // 获取到的JPEG图像的大小
        boolean result = mPlayerHandle.getJPEG(mPlayerPort, picData, bufferSize,
                jpgsize);
        if (!result) {
            throw new PlayerException(
                    "getPictureOnJPEG() Player getJPEG failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }

        int size = jpgsize.value;
        if (size <= 0) {
            picData = null;
            return new byte[0];
        }

        // Wrapping with offset 0 and length size sets the buffer's limit to size, so the get below
        // copies exactly the valid JPEG bytes.
        ByteBuffer jpgBuf = ByteBuffer.wrap(picData, 0, size);
        if(jpgBuf == null){
            picData = null;
            return new byte[0];
        }
        // 只取有效的JPEG数据
        byte[] jpgData = new byte[size];
        jpgBuf.get(jpgData);
        return jpgData;
    }

    /**
     * 拉取图片数据的缓存区大小
     */
    private int getPictureSize() throws PlayerException, MediaPlayerException {
        checkPlayerHandle();
        Player.MPInteger width = new Player.MPInteger(); // 宽度
        Player.MPInteger height = new Player.MPInteger(); // 高度
        boolean result = mPlayerHandle
                .getPictureSize(mPlayerPort, width, height);
        if (!result) {
            throw new PlayerException(
                    "Player getPictureSize failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
        mPictureSize = width.value * height.value * 3;
        return mPictureSize;
    }

    /**
     * 检查文件目录，如果不存在，则创建相应的目录路径
     */
    private String createFileDir(String filePath) {
        if(filePath == null || filePath.equals("")){
            return "";
        }

        File tempFile = null;
        try {
            tempFile = new File(filePath);
            if (tempFile != null && !tempFile.exists()) {
                tempFile.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        Log.e(TAG, "Picture path: " + filePath);

        return tempFile.getAbsolutePath();
    }

    /**
     * 获取文件名
     */
    private String getFileName(String suffix) {
        Calendar calendar = Calendar.getInstance();
        if (calendar == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Month gets +1 because Calendar months count from zero.
        builder.append(String.format("%04d%02d%02d%02d%02d%02d%03d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND)));
        builder.append("_");
        builder.append(suffix);

        return builder.toString();
    }

    /**
     * 创建图像文件
     */
    private boolean createPictureFile(String picFilePath, String picName) {
        if (picFilePath == null || picName == null || picFilePath.equals("")
                || picName.equals("")) {
            return false;
        }

        String tempPicFilePath = createFileDir(picFilePath);
        if (tempPicFilePath == null || tempPicFilePath.equals("")) {
            return false;
        }

        /** 创建文件 */
        try {
            mPictureFile = new File(tempPicFilePath + File.separator + picName);
            if (mPictureFile != null && !mPictureFile.exists()) {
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
     * 删除图片文件
     */
    private void removePictureFile() {
        try {
            if(null == mPictureFile){
                return;
            }
            mPictureFile.delete();
            mPictureFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建缩略图文件
     */
    private boolean createThumbnailFile(String thumbnailPath, String picName) {
        if (thumbnailPath == null || picName == null
                || thumbnailPath.equals("") || picName.equals("")) {
            return false;
        }

        String tempThumbnailPath = createFileDir(thumbnailPath);
        if (tempThumbnailPath == null || tempThumbnailPath.equals("")) {
            return false;
        }

        /** 生成文件 */
        File tempFile = null;
        try {
            tempFile = new File(tempThumbnailPath + File.separator + THUMBNAILDIR);// 首先创建图片目录
            if (tempFile != null && !tempFile.exists()) {
                tempFile.mkdirs();
            }

            mPicThumbnailFile = new File(tempFile.getAbsolutePath() + File.separator + picName);// 拼接文件路径
            if (mPicThumbnailFile != null && !mPicThumbnailFile.exists()) {
                mPicThumbnailFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempFile = null;
            mPicThumbnailFile = null;
            return false;
        }

        return true;
    }

    /**
     * 删除缩略图文件
     */
    private void removeThumbnailFile() {
        try {
            if(null == mPicThumbnailFile){
                return;
            }
            mPicThumbnailFile.delete();
            mPicThumbnailFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入图像到文件
     */
    private boolean writePictureToFile(byte[] picData, int picDataSize) {
        if (picData == null || picDataSize <= 0) {
            return false;
        }

        /** 将数据写入文件 */
        if(mPictureFile == null){
            return false;
        }

        FileOutputStream out = null;
        try {
            if(!mPictureFile.exists()){
                mPictureFile.createNewFile();
            }

            Log.e(TAG, "mPicPath: " + mPictureFile.getAbsolutePath());

            out = new FileOutputStream(mPictureFile);
            out.write(picData, 0, picDataSize);
            out.flush();
            out.close();
            out = null;

        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            out = null;
            mPictureFile.delete();
            mPictureFile = null;
            return false;
        }

        return true;
    }

    /**
     * 保存缩略图
     */
    private boolean writeThumbnailPictureToFile(byte[] picThumbnailData,
                                                int size) {
        if (picThumbnailData == null || size <= 0) {
            return false;
        }

        /** 压缩图片尺寸 */

        if (null == mPicThumbnailFile) {
            return false;
        }
        Bitmap bitmap = getThumbailBitmap(picThumbnailData, size);
        if(null == bitmap){
            return false;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mPicThumbnailFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    PICTURE_QUALITY, out);
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            out = null;
            bitmap = null;

            removeThumbnailFile();
            return false;
        }
        return true;
    }

    /**
     * 压缩图片成88x72
     */
    private Bitmap getThumbailBitmap(byte[] bitmapByteArray, int size) {
        if(null == bitmapByteArray || bitmapByteArray.length <= 0){
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // When the frame is smaller than the thumbnail the integer division gives 0, abs(0 - 0.5)
        // casts to 0, and BitmapFactory treats values below 1 as 1.
        options.inSampleSize = (int) Math.abs(Math.sqrt(mPictureSize
                / (THUMBNAIL_PICTURE_WIDTH * THUMBNAIL_PICTURE_HEIGHT * 3))
                - 0.5);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, size,
                options);
        if(bitmap == null){
            return null;
        }
        // Filtering is enabled for a smoother downscale; the aspect ratio is not kept, the result
        // is always 88x72.
        bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_PICTURE_WIDTH,
                THUMBNAIL_PICTURE_HEIGHT, true);
        if(bitmap == null){
            return null;
        }
        return bitmap;
    }

    /**
     * Needs a shown frame and an engine; recording is done by the engine, and a false result
     * becomes ERROR_RECORD_FAILED.
     */
    @Override
    public void startRecord(String filePath, String fileName)
            throws MediaPlayerException {
        checkIsOnPlay();
        checkNetSDKHandle();
        boolean result = mNetSDKEngine.startRecord(filePath, fileName);
        if (!result) {
            throw new MediaPlayerException(
                    "startRecord() NetSDKEngine start record failed!, ",
                    MediaPlayerException.ERROR_RECORD_FAILED);
        }

        return;
    }

    /**
     * Errors are only printed, so stop can call it unconditionally; when not playing or without an
     * engine it does nothing else.
     */
    @Override
    public void stopRecord() {
        try {
            checkIsOnPlay();
            checkNetSDKHandle();
            mNetSDKEngine.stopRecord();
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts sound output on the current port; a failure throws PlayerException with the player's
     * last error.
     */
    @Override
    public void startAudio() throws PlayerException, MediaPlayerException {
        checkIsOnPlay();
        checkPlayerHandle();
        boolean result = mPlayerHandle.playSound(mPlayerPort);
        if (!result) {
            throw new PlayerException(
                    "startAudio(): Player playSound failed!",
                    mPlayerHandle.getLastError(mPlayerPort));
        }
    }

    /**
     * stopSound takes no port; a false result and a not-playing state are only logged.
     */
    @Override
    public void stopAudio() {
        try {
            checkIsOnPlay();
            checkPlayerHandle();
            boolean result = mPlayerHandle.stopSound();
            if (!result) {
                CLog.e(TAG, "stopAudio() Player stop Audio failed!");
            }
        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the byte total since the last stop, not a per-second rate.
     */
    @Override
    public long getStreamRate() {
        return mStreamDataBlock;
    }

    /**
     * Reports 1 only once a frame has been shown, so a started player still waiting for its first
     * frame reports 0.
     */
    @Override
    public int getState() {
        if (mIsOnPlay) {
            return 1;
        } else {
            return 0;
        }
    }

    /*
     * 判断当前状态是否是开始
     */
    protected boolean checkIsStartState() {
        if (mMediaPlayerState == MEDIAPLAYER_STATE_STATE) {
            return true;
        } else {
            return false;
        }
    }

    protected void setStartState() {
        mMediaPlayerState = MEDIAPLAYER_STATE_STATE;
    }

    /*
     * 判断当前状态是否是停止
     */
    protected boolean checkIsStopState() {
        if (mMediaPlayerState == MEDIAPLAYER_STOP_STATE) {
            return true;
        } else {
            return false;
        }
    }

    protected void setStopState() {
        mMediaPlayerState = MEDIAPLAYER_STOP_STATE;
    }

    /**
     * Gates every operation that needs decoded frames; the flag is set by onDisplay and cleared by
     * stop.
     */
    protected void checkIsOnPlay() throws MediaPlayerException {
        if (!mIsOnPlay) {
            throw new MediaPlayerException("MediaPlayer is not Open.",
                    MediaPlayerException.ERROR_MEDIAPLAYER_NOT_OPEN);
        }

    }

    protected boolean checkIsSurfaceDestroy() {
        if (mPlayerSurfaceDestroyMark) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both the Player instance and an open port are required; the port is only valid between a
     * successful getPort in openPlayer and closePlayer.
     */
    protected void checkPlayerHandle() throws MediaPlayerException {
        // 当前播放器句柄无效
        if (mPlayerHandle == null) {
            throw new MediaPlayerException("Player Handle is null!",
                    MediaPlayerException.ERROR_PLAYER_HANDLE_NULL);
        }

        // 当前播放器的端口无效
        if (ERROR_HANDLE == mPlayerPort) {
            throw new MediaPlayerException("Player Port error!",
                    MediaPlayerException.ERROR_PLAYER_PORT);
        }

        return;
    }

    protected void checkNetSDKHandle() throws MediaPlayerException {
        // 当前拉流引擎无效
        if (mNetSDKEngine == null) {
            throw new MediaPlayerException("NetSDKEngine is null!",
                    MediaPlayerException.ERROR_NETSDK_HANDLE_NULL);
        }
        return;
    }

    /**
     * A null callback is accepted and only logged; it clears any earlier callback.
     */
    @Override
    public void setMessageCallback(MediaPlayerMessageCallback messageCallback)
            throws MediaPlayerException {
        if (messageCallback == null) {
            CLog.e(TAG, "setMessageCallback() messageCallback is null!");
        }
        mMessageCallback = messageCallback;
    }

    /**
     * 获取码流解码信息的回调方法
     */
    @Override
    public void onDataCallback(int type, byte[] streamData, int length) {
        processData(type, streamData, length);
    }

    /**
     * * processData 功能：数据处理 用于处理获取到的码流信息，并且根据收集到的码流信息显示图像和其他通道信息
     *
     * @param type:码流类型
     * @param streamData:码流数据
     * @param length：码流数据大小
     */
    protected void processData(int type, byte[] streamData, int length) {
        // 统计码流数据量
        mStreamDataBlock += length;

        switch (type) {
            case 1: // 表示是头部数据
                boolean result = processStreamHeader(streamData, length);
                if (!result) {
                    if (mMessageCallback != null) {
                        mMessageCallback.onMessageCallback(2, 0, 0);
                    }
                    CLog.e(TAG, "MediaPlayer Header failed!");
                } else {
                    CLog.e(TAG, "MediaPlayer Header success!");
                }
                break;
            default: // 表示是码流数据
                processStreamData(streamData, length);
                break;
        }
        return;
    }

    /**
     * processStreamHeader 功能：码流头信息 在获取到头码流的时候执行，若已打开播放器则先关闭，再用码流头重新打开播放器。
     *
     * @param streamHeader:码流头
     * @param length       ：码流头的大小
     */
    protected boolean processStreamHeader(byte[] streamHeader, int length) {
        if (ERROR_HANDLE != mPlayerPort) {
            closePlayer();
        }

        boolean result = openPlayer(streamHeader, length, 0);
        if (!result) {
            return false;
        }
        mIsFirstFrameDraw = false;
        return result;
    }

    /**
     * 开启对象播放器
     *
     * @param streamHeader:码流头
     * @param length       ：码流头的大小
     * @param streamOpenMode ：播放库的流打开模式
     */
    protected boolean openPlayer(byte[] streamHeader, int length,
                                 int streamOpenMode) {
        if (streamHeader == null || length == 0) {
            CLog.e(TAG, "openPlayer() Stream data error");
            return false;
        }

        if (mPlayerHandle == null) {
            CLog.e(TAG, "openPlayer(): Player handle is null!");
            return false;
        }

        // 获取播放端口
        mPlayerPort = mPlayerHandle.getPort();
        if(ERROR_HANDLE == mPlayerPort)
        {
            CLog.e(TAG,"openPlayer(): Player port error!");
            return false;
        }

        boolean result = mPlayerHandle.setStreamOpenMode(mPlayerPort,
                streamOpenMode);
        if (!result) {
            int tempErrorCode = mPlayerHandle.getLastError(mPlayerPort);
            mPlayerHandle.freePort(mPlayerPort);
            mPlayerPort = ERROR_HANDLE;
            CLog.e(TAG, "openPlayer(): Player setStreamOpenMode failed!"
                    + tempErrorCode);
            return false;
        }

        // 打开播放库的流模式开关
        result = mPlayerHandle.openStream(mPlayerPort, streamHeader, length,
                MEDIAPLAYER_BUFFER_CAPACITY);
        if (!result) {
            CLog.e(TAG, "openPlayer() mPlayerHandle.openStream failed!Port: "
                    + mPlayerPort + "ErrorCode: "
                    + mPlayerHandle.getLastError(mPlayerPort));
            mPlayerHandle.freePort(mPlayerPort);
            mPlayerPort = ERROR_HANDLE;
            return false;
        }

        // 设置解码库的回调函数
        result = mPlayerHandle.setDisplayCB(mPlayerPort, this);
        if (!result) {
            CLog.e(TAG, "openPlayer() mPlayerHandle.setDisplayCB() failed!");
            return false;
        }

        // 播放库的渲染图像 play
        SurfaceHolder mainSurfaceHolder = mPlayerView.getHolder();
        if (mainSurfaceHolder == null) {
            CLog.e(TAG, "openPlayer() mPlayer mainSurface is null!");
            return false;
        }
        result = mPlayerHandle.play(mPlayerPort, mainSurfaceHolder);
        if (!result) {
            CLog.e(TAG, "openPlayer() mPlayerHandle.play failed!Port: "
                    + mPlayerPort + "PlayView Surface: " + mainSurfaceHolder);
            return false;
        }

        return true;
    }

    /**
     * 关闭播放器
     */
    protected void closePlayer() {
        try {
            checkPlayerHandle();

            boolean result = mPlayerHandle.stop(mPlayerPort);
            if (!result) {
                CLog.e(TAG, "closePlayer(): Player stop  failed!");
            }

            result = mPlayerHandle.closeStream(mPlayerPort);
            if (!result) {
                CLog.e(TAG, "closePlayer(): Player closeStream  failed!");
            }

            result = mPlayerHandle.freePort(mPlayerPort);
            if (!result) {
                CLog.e(TAG, "closePlayer(): Player freePort  failed!");
            }
            mPlayerPort = ERROR_HANDLE;

        } catch (MediaPlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * processStreamData 功能：处理数据
     *
     * 1.当进行停止播放时停止数据处理。
     *
     * 2.当SurfaceView销毁时也需要停止处理数据的过程。
     *
     * 3.有大小数据的时候才进行数据处理。
     *
     * 4.输入失败时休眠后重试，最多重试 INPUT_STREAM_TIME 次。
     *
     * @param data:码流数据
     * @param length       ：码流数据的大小
     */
    protected void processStreamData(byte[] data, int length) {
        if (data == null || length == 0) {
            CLog.e(TAG, "processStreamData() Stream data error");
            return;
        }

        while (true) {
            // 当进行停止播放时停止数据处理。
            if (mIsProcessStop) {
                return;
            }

            // 当SurfaceView销毁时也需要停止处理数据的过程
            if (checkIsSurfaceDestroy()) {
                return;
            }

            try {
                checkPlayerHandle();
            } catch (MediaPlayerException e) {
                e.printStackTrace();
                return;
            }
            boolean result = mPlayerHandle.inputData(mPlayerPort, data, length);

            // 循环解码该数据
            if (!result) {
                // The budget is spent before sleeping, so the loop ends right after the fifteenth
                // failure is counted.
                mStreamInputTimes--;
                sleep(WAITTING_TIME);
            } else {
                // 播放成功
                break;
            }

            if (mStreamInputTimes <= 0) {
                break;
            }
        }
        // Restored after both success and give-up, so every block starts with the full budget.
        mStreamInputTimes = INPUT_STREAM_TIME;
        return;
    }

    /**
     * sleep 功能：休眠 等待播放器进行数据解码、渲染。
     *
     * @param mills:休眠的时间，单位：ms
     */
    protected void sleep(int mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * 获取流信息的回调方法
     */
    @Override
    public void onMessageCallback(int message, int user, byte[] info) {
        if (mMessageCallback != null) {
            mMessageCallback.onMessageCallback(message, 0, 0);
        }

    }

    /**
     * Called by stop so getStreamRate starts from zero for the next session.
     */
    private void cleanStreamRate() {
        mStreamDataBlock = 0L;

    }

    /**
     * Called by the decoder once setDisplayCB is registered; frame contents are ignored. Only the
     * first call after each header acts: it marks the player as playing and sends message 1.
     */
    public void onDisplay(int port, byte[] byteArray, int size, int width,
                          int height, int stamp, int type, int reserved) {

        // 记录是否是第一张图片已经显示到SurfaceView上
        if (mIsFirstFrameDraw) {
            return;
        }
        mIsFirstFrameDraw = true;
        mIsOnPlay = true;
        if (mMessageCallback != null) {
            mMessageCallback.onMessageCallback(1, 0, 0);
        }
    }

}
