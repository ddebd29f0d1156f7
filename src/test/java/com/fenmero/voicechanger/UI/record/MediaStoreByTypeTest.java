/*
 * Checks that MediaStoreHelper.addToMediaStoreByType registers an existing audio file once per
 * path and sets its music, ringtone and alarm flags from the file type held in the preference
 * store. One file is written and given a duration through Robolectric's metadata shadow. It is
 * then added four times, with the type preference set to each value in turn. Every pass must find
 * exactly one row for the path, carrying the returned id, the studio artist, a title from the file
 * name and the flags of that type. Adding the path after the file is deleted must give -1.
 */
package com.fenmero.voicechanger.UI.record;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A saved effected file goes into MediaStore under the studio effect name, flagged by the file type
 * of the save dialog; saving the same path again updates its one row.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreByTypeTest {

    @Test
    public void eachFileTypeSetsItsFlagsOnTheOneRowOfThePath() throws Exception {
        Application app = AppHost.setUp();
        File file = new File(AppConstants.INSTANCE.getAppDir() + "Typed.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 100 zero bytes so the file exists on disk; the final assertion shows that a
            // path with no file yields -1.
            out.write(new byte[100]);
        }
        String path = file.getAbsolutePath();
        // The 4000 asserted below as the row's duration is the value registered here for this
        // path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // music, ringtone, alarm, none: {is_music, is_ringtone, is_alarm}
        int[][] flags = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}, {0, 0, 0}};
        for (int type = 0; type < flags.length; type++) {
            // Set before each call, because the flags asserted below follow whichever type is
            // stored at that moment.
            PreferenceStore.factory.create(app).putInt("key_file_type", type);
            long id = MediaStoreHelper.INSTANCE.addToMediaStoreByType(app, path);

            Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
            // One row after every pass means a repeated add of the same path updates its row
            // rather than inserting another.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(id, row.getLong(row.getColumnIndex(MediaStore.Audio.Media._ID)));
            assertEquals("Shark Studio Effect", row.getString(row.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
            // The title is the file name without its .mp3 extension.
            assertEquals("Typed", row.getString(row.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            assertEquals(4000, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.DURATION)));
            assertEquals(flags[type][0], row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)));
            assertEquals(flags[type][1], row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
            assertEquals(flags[type][2], row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)));
            row.close();
        }
        file.delete();
        assertEquals(-1, MediaStoreHelper.INSTANCE.addToMediaStoreByType(app, path));
    }
}
