/*
 * Performs file actions on audio tracks: removing a track's MediaStore rows and files, sharing a
 * track's file through a chooser, and copying a track into the ringtones folder to make it the
 * default ringtone. No method returns a result, so outcomes reach the user only through toasts,
 * logs or the chooser. setAsRingtone relies on copyStream for the byte copy.
 */
package com.fenmero.voicechanger.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Song;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MusicUtils {
    public static final MusicUtils INSTANCE = new MusicUtils();

    private MusicUtils() {
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only bytesRead bytes each time so a
     * short final read adds no stale data; neither stream is closed here, and the caller closes
     * both.
     */
    private final void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];

        while(true) {
            int bytesRead = in.read(buf);
            if(bytesRead == -1) {
                return;
            }

            out.write(buf, 0, bytesRead);
        }
    }

    public final void deleteTrack(Context context, int audioID) {
        String[] projection = new String[]{"_id", "_data"};
        StringBuilder selection = new StringBuilder();
        // The id goes straight into an IN clause, so audioID 42 gives the selection _id IN (42),
        // which selects the rows whose _id is 42.
        selection.append("_id IN (" + audioID + ")");
        Cursor cursor = null;
        // deleted keeps only the result of the last file delete and stays false when the cursor is
        // null or has no rows, which leads to the failure toast.
        boolean deleted = false;

        try {
            // The query is issued before the MediaStore delete so that the rows holding the _data
            // paths are looked up before they are removed.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null, null);
            if (cursor != null) {
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String track_file = cursor.getString(1);

                    try {
                        File f = new File(track_file);
                        // A failed file delete is logged and reported below; the MediaStore row is
                        // already gone by this point.
                        deleted = f.delete();
                        if (!deleted) {
                            Log.e("MusicUtils", "Failed to delete file " + track_file);
                        }

                        cursor.moveToNext();
                    } catch (SecurityException e) {
                        cursor.moveToNext();
                    } catch (NullPointerException e) {
                        // new File(null) throws NullPointerException when a row has no path, so
                        // that row is logged and skipped without changing deleted.
                        Log.e("MusicUtils", "Failed to find file " + track_file);
                        cursor.moveToNext();
                    }
                }
            }

            // "File deleted" shows only when the track's file was removed.
            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
            Toast.makeText(context, deleted ? "File deleted" : "can' delete file, try again!", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "can' delete file, try again!", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void shareTrack(Context context, Song track) {
        try {
            // Any exception while building or starting the intent, including the
            // NullPointerException from a null track path, ends in the empty catch.
            Uri audio = Uri.fromFile(new File(track.getPath()));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, audio);
            share.putExtra(Intent.EXTRA_TITLE, "" + track.getTitle());
            // Lets the receiving app read the shared URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, "Share record:" + track.getTitle());
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            context.startActivity(Intent.createChooser(share, "Voice changer share:" + track.getTitle()));
        } catch (Exception e) {
            // Failures are ignored.
        }
    }

    /**
     * Copies the track into the public ringtones folder, registers the copy in MediaStore as a
     * ringtone only, and makes it the default ringtone; any exception is printed and logged, and
     * the result toast is skipped.
     */
    public final void setAsRingtone(Context context, Song track) {
        String path = track.getPath();
        File sourceFile = new File(path);
        File ringtonesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        path = ringtonesDir.getPath();
        StringBuilder folder = new StringBuilder();
        // The target name is the same for every track, <Ringtones folder>/ring.mp3, so each call
        // overwrites the copy made by the previous call.
        String output = folder.append(path).append("/").append("ring").append(".mp3").toString();
        File ringtoneFile = new File(output);
        File parentFolder = ringtoneFile.getParentFile();
        if(!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

        Log.d("appringtone", ringtoneFile.getAbsolutePath());

        try {
            FileInputStream inputStream = new FileInputStream(sourceFile);
            FileOutputStream outputStream = new FileOutputStream(ringtoneFile);
            this.copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            ContentValues values = new ContentValues();
            values.put("_data", ringtoneFile.getAbsolutePath());
            values.put("title", track.getTitle());
            // The size is read after the output stream is closed, so it counts every copied byte.
            values.put("_size", ringtoneFile.length());
            values.put("mime_type", "audio/mpeg");
            values.put("duration", track.getDuration());
            values.put("is_ringtone", true);
            values.put("is_notification", false);
            values.put("is_alarm", false);
            values.put("is_music", false);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            ContentResolver resolver = context.getContentResolver();
            // Any earlier row for the same ring.mp3 path is deleted before the insert, so repeated
            // calls leave one MediaStore entry for the file instead of adding another.
            resolver.delete(contentUri, "_data=\"" + ringtoneFile.getAbsolutePath() + "\"", null);
            ContentResolver insertResolver = context.getContentResolver();
            Uri ringtoneUri = insertResolver.insert(contentUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            String format = context.getString(R.string.set_as_ringtone_result);
            String message = String.format(format, track.getTitle());
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("appringtone", "" + e.getMessage());
        }
    }
}
