/*
 * A single end-to-end Robolectric run of My Studio, opened from the home screen's item. StudioRows
 * seeds MediaStore rows with real files, and the test then plays, pauses, multi-selects, deletes
 * and renames rows, and hands a row to the effect screen and to a share intent. The rows stay in
 * one RecyclerView for the whole run, so each step's result feeds the next: after the delete only
 * rec b is left, and that row is the one renamed and passed on. StudioRows.layout follows each
 * click so the row holders reflect the new state before they are read.
 */
package com.fenmero.voicechanger.UI.mystudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity;
import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyStudioJobTest {

    @Test
    public void myStudioListsPlaysDeletesRenamesAndHandsRowsOn() throws Exception {
        Application app = AppHost.setUp();
        String studio = AppConstants.INSTANCE.getStudioName();
        // The artist decides the tab: the three studio-name rows go to the recordings tab, the
        // effect-name row goes to tab 1, and the Someone row appears on neither; the date_added
        // values 100, 200 and 300 set the order.
        File a = StudioRows.add(app, "rec a", studio, 100);
        File b = StudioRows.add(app, "rec b", studio, 200);
        File c = StudioRows.add(app, "rec c", studio, 300);
        StudioRows.add(app, "fx a", AppConstants.INSTANCE.getStudioEffectName(), 150);
        StudioRows.add(app, "song", "Someone", 250);

        Activity home = AppHost.launch(app);
        home.findViewById(R.id.myStudioItemButton).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityController<MyStudioAcitivty> controller = Robolectric.buildActivity(MyStudioAcitivty.class, started).setup();
        MyStudioAcitivty studioScreen = controller.get();
        AppHost.idle();

        // Each tab lists its own artist's rows, newest first.
        RecyclerView recordings = StudioRows.page(studioScreen, 0);
        // Newest first means descending date_added: rec c (300), rec b (200), rec a (100).
        assertEquals(Arrays.asList("rec c", "rec b", "rec a"), StudioRows.titles(recordings));
        assertEquals(Arrays.asList("fx a"), StudioRows.titles(StudioRows.page(studioScreen, 1)));

        // A tap plays the row and marks it; a second tap pauses it.
        StudioRows.row(recordings, 1).findViewById(R.id.trackLayout).performClick();
        StudioRows.layout(recordings);
        assertTrue(studioScreen.isMediaPlaying());
        assertEquals(View.VISIBLE, StudioRows.row(recordings, 1).findViewById(R.id.iconState).getVisibility());
        assertEquals(View.GONE, StudioRows.row(recordings, 0).findViewById(R.id.iconState).getVisibility());
        StudioRows.row(recordings, 1).findViewById(R.id.trackLayout).performClick();
        StudioRows.layout(recordings);
        assertFalse(studioScreen.isMediaPlaying());

        // Long press, tap another, delete both after the confirmation.
        StudioRows.row(recordings, 0).findViewById(R.id.trackLayout).performLongClick();
        StudioRows.layout(recordings);
        StudioRows.row(recordings, 2).findViewById(R.id.trackLayout).performClick();
        assertEquals("2 selected", ((TextView) studioScreen.findViewById(R.id.selectedCountText)).getText().toString());
        ((Toolbar) studioScreen.findViewById(R.id.toolBarMultiSelect)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete both files are gone and only rec b, now at position 0, is
        // left; the dark toolbar coming back shows that select mode has ended.
        StudioRows.layout(recordings);
        assertEquals(Arrays.asList("rec b"), StudioRows.titles(recordings));
        assertFalse(c.exists());
        assertFalse(a.exists());
        assertEquals(View.VISIBLE, studioScreen.findViewById(R.id.toolBarDark).getVisibility());

        // The row's menu renames the file and its MediaStore row.
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_rename);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.trackEditText)).setText("renamed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudioRows.layout(recordings);
        // The rename keeps the directory and the .mp3 extension and changes only the base name.
        File renamed = new File(b.getParent(), "renamed.mp3");
        assertTrue(renamed.exists());
        assertFalse(b.exists());
        assertEquals(Arrays.asList("renamed"), StudioRows.titles(recordings));
        // The MediaStore row is looked up by its new title, and its _data column must point to the
        // renamed path.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "title = ?", new String[]{"renamed"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(renamed.getPath(), row.getString(0));
        }

        // It opens the effect screen on the row and shares the row's file.
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_effect);
        Intent effect = shadowOf(studioScreen).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals(renamed.getPath(), ((Song) effect.getSerializableExtra("track")).getPath());
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_share);
        // Sharing starts a chooser, so the ACTION_SEND intent is read from the started intent's
        // EXTRA_INTENT.
        Intent send = shadowOf(studioScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(renamed.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        controller.destroy();
    }
}
