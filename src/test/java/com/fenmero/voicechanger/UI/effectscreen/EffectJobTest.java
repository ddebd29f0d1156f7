/*
 * One end-to-end test follows the path a user takes. It puts one song row into the MediaStore that
 * AppHost.setUp registers, launches the home screen and follows its picker into LibraryActivity.
 * It then waits for MusicLibrary to load and taps the first track. Next it checks the effect
 * screen that opens and saves the Helium preset as a ringtone through the save dialog. Finally it
 * reads back the written file, its MediaStore row and the toast. Each screen is built from the
 * intent the previous one started, read with getNextStartedActivity, because Robolectric records
 * started activities without opening them.
 */
package com.fenmero.voicechanger.UI.effectscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.LibraryActivity;
import com.fenmero.voicechanger.media.sort.MusicLibrary;
import com.fenmero.voicechanger.util.AppConstants;
import com.superpowered.mediaplayer.SuperpoweredPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The effect jobs from their start: a song picked in the library plays on the effect screen, a
 * preset changes the voice and the result is saved as a ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectJobTest {

    @Test
    public void librarySongChangedToHeliumIsSavedAsRingtone() throws Exception {
        // Must come first: it registers the provider and resets MusicLibrary, so the row inserted
        // below is in the provider the library later reads.
        Application app = AppHost.setUp();
        File song = EffectHost.songFile("Walk");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, song.getAbsolutePath());
        row.put(MediaStore.Audio.Media.TITLE, "Walk");
        row.put(MediaStore.Audio.Media.ARTIST, "Band");
        row.put(MediaStore.Audio.Media.ALBUM, "Road");
        // 65000 ms is what the effect screen later shows as "01:05".
        row.put(MediaStore.Audio.Media.DURATION, 65000);
        row.put(MediaStore.Audio.Media.DATE_ADDED, 1);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // The type chosen last time; a music song is saved as music unless the user picks another.
        PreferenceStore.factory.create(app).putInt("key_file_type", 2);

        // launch also idles the main looper, so the home screen has finished its posted work
        // before the click.
        Activity home = AppHost.launch(app);
        home.findViewById(R.id.pickAudioItemButton).performClick();
        ActivityController<LibraryActivity> libraryController = Robolectric.buildActivity(LibraryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        LibraryActivity library = libraryController.get();
        // MusicLibrary loads on an AsyncTask thread, then posts its finished event to the main thread.
        for (int i = 0; i < 500 && MusicLibrary.getInstance().getState() != 2; i++) {
            Thread.sleep(20);
        }
        // The state can reach 2 before the finished event has been posted, so a short sleep comes
        // before idle runs what the main thread has queued.
        Thread.sleep(50);
        AppHost.idle();
        RecyclerView tracks = library.findViewById(R.id.trackRecycleView);
        // Without a layout the list binds no rows. Child 0 is the only track, the one inserted
        // above.
        AppHost.layOut(tracks, 2000);
        tracks.getChildAt(0).findViewById(R.id.trackLayout).performClick();

        // The effect screen is built from the intent that tapping the track started.
        ActivityController<EffectActivity> controller = Robolectric.buildActivity(EffectActivity.class,
                shadowOf(library).getNextStartedActivity()).setup();
        EffectActivity screen = controller.get();
        SuperpoweredPlayer player = EffectHost.player(screen);
        assertEquals("Walk", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Band", ((TextView) screen.findViewById(R.id.artist)).getText().toString());
        assertEquals("01:05", ((TextView) screen.findViewById(R.id.totalDuration)).getText().toString());
        // The screen loads the picked song's path into its player and starts playing at once.
        assertEquals(song.getAbsolutePath(), player.getPath());
        assertTrue(player.isPlaying());

        // Row 4 is the second preset, Helium: its save button selects it and opens the dialog.
        EffectHost.row(screen, 4).findViewById(R.id.saveButton).performClick();
        // The save button also applied the preset, so the player now holds presets[1]'s values.
        assertArrayEquals(EffectPresets.INSTANCE.getPresets()[1].getValues(), player.getEffects(), 0f);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The suggested name is the song title, an underscore and the preset name.
        assertEquals("Walk_Helium", ((EditText) dialog.findViewById(R.id.nameEditText)).getText().toString());
        Spinner type = dialog.findViewById(R.id.spinner);
        assertEquals(4, type.getCount());
        assertEquals("Ringtone", type.getItemAtPosition(1));
        // Position 0 is selected although the stored type is 2, because the song row is marked as
        // music.
        assertEquals(0, type.getSelectedItemPosition());
        type.setSelection(1);
        // Lets anything the selection posts run before the save starts.
        AppHost.idle();
        String target = AppConstants.INSTANCE.getAppDir() + "Walk_Helium.mp3";
        // Robolectric's retriever reads no file content, so the duration the save reads back for
        // the target path is supplied here.
        ShadowMediaMetadataRetriever.addMetadata(target, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // The count before the click lets awaitSave notice the toast that ends the save.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // While saving, a support-library dialog shows progress; it is a different class from the
        // framework dialog used for naming.
        assertTrue(progress instanceof android.support.v7.app.AlertDialog && progress.isShowing());

        Cursor saved = EffectHost.awaitSave(app, target, toasts);
        // The output has as many bytes as the 3000-byte source file.
        assertEquals(song.length(), new File(target).length());
        assertEquals("Shark Studio Effect", saved.getString(saved.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        // Choosing position 1 sets only the ringtone flag; music and alarm stay 0, even though the
        // source song was music.
        assertEquals(1, saved.getInt(saved.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
        assertEquals(0, saved.getInt(saved.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)));
        assertEquals(0, saved.getInt(saved.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)));
        saved.close();
        assertEquals("File saved: " + target, ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed once the save has ended.
        assertFalse(progress.isShowing());
        // Both screens are destroyed so their lifecycles end before the next test runs in the same
        // JVM.
        controller.destroy();
        libraryController.destroy();
    }
}
