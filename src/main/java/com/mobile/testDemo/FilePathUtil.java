/*
 * Builds demo folders on external storage, e.g. <external>/MediaPlayerDemo/video, so captures and
 * recordings have an existing place to go.
 */
package com.mobile.testDemo;

import android.os.Environment;

import java.io.File;

/**
 * Folders for captured pictures and recorded videos on external storage. Each is created when
 * missing, since the players create no parent folders.
 */
public class FilePathUtil {
    private static final String ROOT_DIR = "MediaPlayerDemo";

    public static File getPictureDirPath() {
        return getDir("picture");
    }

    public static File getVideoDirPath() {
        return getDir("video");
    }

    private static File getDir(String name) {
        // The relative part is "MediaPlayerDemo" + separator + name, e.g.
        // "MediaPlayerDemo/picture".
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR + File.separator + name);
        if (!dir.exists()) {
            // mkdirs also creates the MediaPlayerDemo root on first use.
            dir.mkdirs();
        }
        return dir;
    }
}
