package com.fenmero.voicechanger.media.sort;

import android.content.Context;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.fenmero.voicechanger.AppHost;

/**
 * Test helper: audio rows put into the MediaStore stand-in, and waiting for MusicLibrary's
 * background loads.
 */
public final class MediaRows {
    private MediaRows() {
    }

    public static void add(Context context, String path, String title, String album, int duration, boolean music) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, "Artist");
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.DURATION, duration);
        row.put(MediaStore.Audio.Media.DATE_ADDED, 1L);
        row.put(MediaStore.Audio.Media.IS_MUSIC, music);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Waits (bounded) until a load has finished with this many music songs, then idles the main looper. */
    public static void awaitMusicSongs(int count) throws InterruptedException {
        MusicLibrary library = MusicLibrary.getInstance();
        for (int i = 0; i < 1000 && (library.getState() != 2 || library.getMusicSongs().size() != count); i++) {
            Thread.sleep(10);
        }
        AppHost.idle();
    }
}
