/*
 * Writes a minimal MP4 with only a file-type box and a movie box, and no media samples. The movie
 * holds one 320x240 track marked as video. With a timescale of 1000, the duration equals lengthMs,
 * so 60000 makes a 60-second movie. Parent folders are created, and any existing file at the path
 * is overwritten.
 */
package com.mobile.mediaplayer;

import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;

/** Writes an MP4 header: a movie of the given length with one 320x240 video track. */
public final class Mp4Files {
    public static File write(String path, long lengthMs) throws IOException {
        MovieHeaderBox movieHeader = new MovieHeaderBox();
        // Units per second; 1000 makes the duration count milliseconds.
        movieHeader.setTimescale(1000);
        movieHeader.setDuration(lengthMs);
        movieHeader.setCreationTime(new Date());
        movieHeader.setModificationTime(new Date());
        TrackHeaderBox trackHeader = new TrackHeaderBox();
        trackHeader.setWidth(320);
        trackHeader.setHeight(240);
        trackHeader.setCreationTime(new Date());
        trackHeader.setModificationTime(new Date());
        HandlerBox handler = new HandlerBox();
        // "vide" is the standard handler type for a video track.
        handler.setHandlerType("vide");
        MediaBox media = new MediaBox();
        media.addBox(handler);
        TrackBox track = new TrackBox();
        track.addBox(trackHeader);
        track.addBox(media);
        MovieBox movie = new MovieBox();
        movie.addBox(movieHeader);
        movie.addBox(track);
        File file = new File(path);
        // Creates the temporary folders the tests pass in.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file-type box is written first, as MP4 readers expect it at the start of the
            // file.
            new FileTypeBox("isom", 0, Collections.singletonList("isom")).getBox(out.getChannel());
            movie.getBox(out.getChannel());
        }
        return file;
    }
}
