/*
 * Deletes audio tracks by MediaStore id. One query reads the file paths of the matching rows, a
 * delete removes those rows from the external audio table, and each path read from the cursor is
 * then deleted from storage. A change notification and a toast follow. A SecurityException is
 * swallowed, and a returned cursor is closed in the finally block.
 */
package com.fenmero.voicechanger.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Collections;

public class MusicUtils {

  /**
   * Delete a set of tracks and their respective files
   *
   * @param _id the tracks' IDs
   */
  public static void deleteTracks(final Context context, String[] _id) {
    String[] projection = new String[] {BaseColumns._ID, MediaStore.MediaColumns.DATA,};
    final StringBuilder selection = new StringBuilder();
    selection.append(BaseColumns._ID + " IN ");
    // One placeholder per id keeps the ids out of the SQL text; three ids give "_id IN (?,?,?)",
    // with the ids passed as arguments.
    selection.append("(" + TextUtils.join(",", Collections.nCopies(_id.length, "?")) + ")");
    final String[] selectionArgs = _id;
    Cursor c = null;
    try {
      c =
          context
              .getContentResolver()
              .query(
                  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                  projection,
                  selection.toString(),
                  selectionArgs,
                  null);
      // If the query returns null, no rows or files are deleted, yet the change notification and
      // the toast still run.
      if (c != null) {
        // Step 1: Remove selected tracks from the database
        context
            .getContentResolver()
            .delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), selectionArgs);
        // Step 2: Remove files from card
        c.moveToFirst();
        while (!c.isAfterLast()) {
          String name = c.getString(1);
          try {
            // new File(null) throws NullPointerException, which the inner catch logs; every
            // handled branch advances the cursor so the loop moves on.
            File f = new File(name);
            if (!f.delete()) {
              Log.e("MusicUtils", "Failed to delete file " + name);
            }
            c.moveToNext();
          } catch (SecurityException ignored) {
            c.moveToNext();
          } catch (NullPointerException e) {
            Log.e("MusicUtils", "Failed to find file " + name);
            c.moveToNext();
          }
        }
      }
      context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
      // The number shown is the count of ids requested, not of rows or files actually removed.
      Toast.makeText(context, _id.length + " tracks deleted", Toast.LENGTH_SHORT).show();
    } catch (SecurityException ignored) {
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }
}
