/*
 * Registers recorded audio files in the device's MediaStore audio table and reads rows back as
 * Song objects. Both add methods follow the same steps. They check that the file exists and has a
 * positive duration from getDuration, then build a ContentValues row from the file name, size and
 * current time. If a row already has the same DATA path it is updated, otherwise a new row is
 * inserted. A second query by path then returns the row's _id. The object keeps no changing state,
 * and callers pass in the Context for every call.
 */
package com.fenmero.voicechanger.UI.record

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.util.Log
import com.fenmero.util.PreferenceStore
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.util.AppConstants
import java.io.File

object MediaStoreHelper {
    /**
     * Matches the row by its _id, so a new sg.path changes the DATA value of that row instead of
     * adding one. Returns the resolver's count of updated rows, which is 0 when no row has that
     * id.
     */
    fun updateTrackMetadata(mContext: Context, sg: Song): Int {
        val cv = ContentValues()

        cv.put(MediaStore.Audio.AudioColumns.TITLE, sg.title)
        cv.put(MediaStore.Audio.AudioColumns.DATA, sg.path)
        return mContext.getContentResolver().update(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media._ID + " = ?", arrayOf(sg.id.toString())
        )


    }

    /**
     * Returns the MediaStore _id for filePath. It returns -1 when the file is missing, has no
     * positive duration, or no row matches after the write. Calling it twice with the same path
     * updates the first row instead of adding a second one.
     */
    fun addToMediaStore(mContext: Context, filePath: String): Long {
        val fkey = File(filePath)
        if (!fkey.exists()) {
            return -1
        }

        val duration = getDuration(filePath)

        // getDuration returns 0 when it cannot read the file, so unreadable recordings are not
        // registered.
        if (duration <= 0) {
            return -1
        }

        var name = fkey?.getName()
        name = stripExtension(name!!)

        // The MediaStore date columns hold seconds, so the millisecond clock is divided by 1000.
        // The added and modified dates get the same value.
        val current = System.currentTimeMillis() / 1000
        val dateAdd = current
        val dateModi = current
        val size = fkey?.length()

        val mime = "audio/*"
        val cv = ContentValues()

        cv.put(MediaStore.Audio.AudioColumns.DURATION, duration)
        cv.put(MediaStore.Audio.AudioColumns.TITLE, name)

        cv.put(MediaStore.Audio.AudioColumns.DATE_ADDED, dateAdd)
        cv.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, dateModi)

        cv.put(MediaStore.Audio.AudioColumns.SIZE, size)
        cv.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mime)
        cv.put(MediaStore.Audio.AudioColumns.DATA, filePath)
        cv.put(MediaStore.Audio.AudioColumns.ARTIST, AppConstants.INSTANCE.studioName)
        // Recordings made here are flagged as not music. In addToMediaStoreByType these flags come
        // from a preference.
        cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)

        val resolver = mContext.contentResolver
        // This lookup by DATA path chooses between update and insert.
        var cur = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath), null
        )

        if (cur != null && cur.getCount() > 0) {
            resolver.update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath)
            )
            Log.d("Recorder", "Update media")
        } else {
            val res = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv)
            Log.d("Recorder", "Add media" + res)
            // The scan broadcast is sent only after an insert, with the URI that insert returned
            // as its data.
            mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, res))
        }
        if (cur != null) {
            cur.close()
        }
        // A new query is needed because update returns only a count. The id is read from the _id
        // column of the first matching row.
        cur = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath), null
        )
        var trackid = (-1).toLong()
        if (cur != null && cur.moveToFirst()) {
            trackid = cur.getLong(cur.getColumnIndex(idColumn))

        }
        cur?.close()
        return trackid
    }
    /**
     * Works like addToMediaStore, but ARTIST is set to the effect studio name and the music,
     * ringtone and alarm flags follow the saved file type.
     */
    fun addToMediaStoreByType(mContext: Context, filePath: String): Long {
        val fkey = File(filePath)
        if (!fkey.exists()) {
            return -1
        }

        val duration = getDuration(filePath)

        if (duration <= 0) {
            return -1
        }

        var name = fkey?.getName()
        name = stripExtension(name!!)

        val current = System.currentTimeMillis() / 1000
        val dateAdd = current
        val dateModi = current
        val size = fkey?.length()

        val mime = "audio/*"
        val cv = ContentValues()

        cv.put(MediaStore.Audio.AudioColumns.DURATION, duration)
        cv.put(MediaStore.Audio.AudioColumns.TITLE, name)

        cv.put(MediaStore.Audio.AudioColumns.DATE_ADDED, dateAdd)
        cv.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, dateModi)

        cv.put(MediaStore.Audio.AudioColumns.SIZE, size)
        cv.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mime)
        cv.put(MediaStore.Audio.AudioColumns.DATA, filePath)
        cv.put(MediaStore.Audio.AudioColumns.ARTIST, AppConstants.INSTANCE.studioEffectName)

        // key_file_type selects the flags: 0 for music, 1 for ringtone, 2 for alarm and 3 for
        // none. Any other value puts none of the three flags into cv.
        val bitrateType = PreferenceStore(mContext).getInt("key_file_type", 0)
        when(bitrateType){
            0 -> {
                cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true)
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false)
            }
            1 -> {
                cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            }
            2 -> {
                cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, true)
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false)
            }
            3 -> {
                cv.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
                cv.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false)
            }
        }

        val resolver = mContext.contentResolver
        var cur = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath), null
        )

        if (cur != null && cur.getCount() > 0) {
            resolver.update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath)
            )
            Log.d("Recorder", "Update media")
        } else {
            val res = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv)
            Log.d("Recorder", "Add media" + res)
            mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, res))
        }

        cur?.close()
        cur = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath), null
        )
        var trackid = (-1).toLong()
        if (cur != null && cur.moveToFirst()) {
            trackid = cur.getLong(cur.getColumnIndex(idColumn))
        }
        cur?.close()
        return trackid
    }

    /**
     * Returns null when no row has this DATA path. Otherwise it builds a Song from the first row's
     * _id, duration and title, plus the given path. Both branches close the cursor.
     */
    fun findTrackByPath(mContext: Context, filePath: String): Song? {
        val cur = mContext.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + " = ?", arrayOf(filePath), null
        )
        var trackid = -1
        var duration = 0
        var title: String? = null
        if (cur != null && cur.moveToFirst()) {
            trackid =
                cur.getInt(cur.getColumnIndex(idColumn))
            duration =
                cur.getInt(cur.getColumnIndex(durationColumn))
            title =
                cur.getString(cur.getColumnIndex(titleColumn))
            cur.close()
        } else {
            cur?.close()
            return null
        }

        val sg = Song(trackid, filePath)
        sg.setDuration(duration)
        sg.setTitle(title)
        return sg
    }

    /**
     * Keeps the text before the first dot, so "clip.v2.mp3" becomes "clip".
     */
    private fun stripExtension(displayName: String): String {
        val dotPos = displayName.indexOf(".")
        return displayName.substring(0, dotPos)
    }

    /**
     * Reads the duration metadata, which is in milliseconds, and parses it to a Long. Any
     * exception is caught and gives 0, including a missing value hitting the !! or a file the
     * retriever cannot open. The add methods reject that 0.
     */
    private fun getDuration(filePath: String): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            return duration!!.toLong()
        } catch (e: Exception) {
        }

        return 0
    }

    // Audio table column names
    private val idColumn = "_id"
    private val titleColumn = "title"
    private val artistColumn = "artist"
    private val artistIdColumn = "artist_id"
    private val albumColumn = "album"
    private val albumIdColumn = "album_id"
    private val yearColumn = "year"
    private val trackColumn = "track"
    private val dataColumn = "_data"
    private val durationColumn = "duration"
    private val dateAddedColumn = "date_added"
    private val dateModifiedColumn = "date_modified"
    private val sizeColumn = "_size"
    private val mimeTypeColumn = "mime_type"
    private val isMusicColumn = "is_music"
    private val isAlarmColumn = "is_alarm"
    private val isRingtoneColumn = "is_ringtone"
}
