/*
 * Queries the device's external audio MediaStore for songs whose artist column equals one of two
 * names from AppConstants. Each row with a file path becomes a Song carrying id, path, title, date
 * added and duration. Both queries share one projection and the same cursor loop, differing only
 * in the artist value matched. Both return an empty or partly filled list instead of throwing.
 */
package com.fenmero.voicechanger.UI.mystudio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.util.AppConstants;

import java.util.ArrayList;

public final class MediaStoreReader {
    private static final String albumColumn = "album";
    private static final String albumIdColumn = "album_id";
    private static final String artistColumn = "artist";
    private static final String artistIdColumn = "artist_id";
    private static final String dataColumn = "_data";
    private static final String dateAddedColumn = "date_added";
    private static final String dateModifiedColumn = "date_modified";
    private static final String durationColumn = "duration";
    /**
     * Shared instance; the private constructor makes this the only one, and it keeps no state
     * between queries.
     */
    public static final MediaStoreReader INSTANCE = new MediaStoreReader();
    private static final String idColumn = "_id";
    private static final String isMusicColumn = "is_music";
    private static final String mimeTypeColumn = "mime_type";
    private static final String sizeColumn = "_size";
    private static final String titleColumn = "title";
    private static final String trackColumn = "track";
    private static final String yearColumn = "year";

    private MediaStoreReader() {}

    // Recordings are found by the artist tag they were saved with, newest first
    public final ArrayList<Song> queryMyTracks(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The projection order fixes the cursor indexes read below (0 is id through 5 is
            // duration); the artist value is bound through the ? placeholder rather than joined
            // into the SQL string.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{idColumn, titleColumn, dataColumn, dateAddedColumn, sizeColumn, durationColumn}, artistColumn + " = ?", new String[]{AppConstants.INSTANCE.getStudioName()}, dateAddedColumn + " DESC");
            // ContentResolver.query can return null; the finally block still runs on this early
            // return, with nothing to close.
            if (cursor == null) {
                return songs;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String filePath = cursor.getString(2);
                long dateAdded = cursor.getLong(3);
                long size = cursor.getLong(4);
                int duration = cursor.getInt(5);
                // Rows with a null or empty _data path are skipped, since a Song is built from its
                // path.
                if (!TextUtils.isEmpty(filePath)) {
                    Song song = new Song(id, filePath);
                    song.setTitle(title);
                    song.setDateAdded(dateAdded);
                    song.setDuration(duration);
                    songs.add(song);
                }
            }
            return songs;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // Closing here covers the normal return, the null-cursor return and every caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    public final ArrayList<Song> queryOtherTracks(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Same query as queryMyTracks but matching the studio effect name, also ordered with
            // the newest date_added first.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{idColumn, titleColumn, dataColumn, dateAddedColumn, sizeColumn, durationColumn}, artistColumn + " = ?", new String[]{AppConstants.INSTANCE.getStudioEffectName()}, dateAddedColumn + " DESC");
            if (cursor == null) {
                return songs;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String title = cursor.getString(1);
                String filePath = cursor.getString(2);
                long dateAdded = cursor.getLong(3);
                long size = cursor.getLong(4);
                int duration = cursor.getInt(5);
                if (!TextUtils.isEmpty(filePath)) {
                    Song song = new Song(id, filePath);
                    song.setTitle(title);
                    song.setDateAdded(dateAdded);
                    song.setDuration(duration);
                    songs.add(song);
                }
            }
            return songs;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }
}
