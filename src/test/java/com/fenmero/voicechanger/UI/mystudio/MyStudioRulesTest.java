/*
 * Robolectric tests of the rules around My Studio's recordings list: multi-select and what ends
 * it, the playback queue after a reset, rename validation, and setting a row as the ringtone.
 * Before each test three studio rows are seeded with dates 300, 200 and 100, so the list shows rec
 * a, rec b and rec c in that order, and the screen is opened directly through StudioRows.open.
 * After each test the controller is destroyed.
 */
package com.fenmero.voicechanger.UI.mystudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmero.playback.PlaybackQueue;
import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyStudioRulesTest {
    private Application app;
    /**
     * recA and recB are kept so the tests can check that a rejected rename leaves both files in
     * place and that the ringtone copy matches recA's bytes.
     */
    private File recA;
    private File recB;
    private ActivityController<MyStudioAcitivty> controller;
    private MyStudioAcitivty studio;
    /**
     * The tab-0 list, looked up once in openStudio and reused by every test.
     */
    private RecyclerView recordings;

    @Before
    public void openStudio() throws Exception {
        app = AppHost.setUp();
        String name = AppConstants.INSTANCE.getStudioName();
        recA = StudioRows.add(app, "rec a", name, 300);
        recB = StudioRows.add(app, "rec b", name, 200);
        StudioRows.add(app, "rec c", name, 100);
        controller = StudioRows.open();
        studio = controller.get();
        recordings = StudioRows.page(studio, 0);
    }

    @After
    public void closeStudio() {
        controller.destroy();
    }

    /**
     * Text of the multi-select toolbar's counter, such as "2 selected".
     */
    private String selectedCount() {
        return ((TextView) studio.findViewById(R.id.selectedCountText)).getText().toString();
    }

    @Test
    public void selectionCountsRowsSelectAllAndLeavesOnBackOrPageChange() {
        // A long press enters select mode: the multi-select toolbar replaces the dark one, and
        // every row's checkbox shows, not just the pressed row's.
        StudioRows.row(recordings, 0).findViewById(R.id.trackLayout).performLongClick();
        StudioRows.layout(recordings);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.toolBarMultiSelect).getVisibility());
        assertEquals(View.GONE, studio.findViewById(R.id.toolBarDark).getVisibility());
        assertEquals("1 selected", selectedCount());
        assertEquals(View.VISIBLE, StudioRows.row(recordings, 2).findViewById(R.id.checkbox).getVisibility());

        CheckBox selectAll = studio.findViewById(R.id.selectAllCheckBox);
        // A row's checkbox and a tap on the row both toggle selection in this mode; select all
        // stays unchecked at 2 of 3 and becomes checked only at 3 of 3.
        StudioRows.row(recordings, 1).findViewById(R.id.checkbox).performClick();
        assertEquals("2 selected", selectedCount());
        assertFalse(selectAll.isChecked());
        StudioRows.row(recordings, 2).findViewById(R.id.trackLayout).performClick();
        assertEquals("3 selected", selectedCount());
        assertTrue(selectAll.isChecked());
        // A long press in select mode keeps the other rows selected.
        StudioRows.row(recordings, 0).findViewById(R.id.trackLayout).performLongClick();
        assertEquals("3 selected", selectedCount());

        // Select all off: nothing selected, so delete does nothing.
        selectAll.performClick();
        StudioRows.layout(recordings);
        assertEquals("0 selected", selectedCount());
        assertFalse(((CheckBox) StudioRows.row(recordings, 0).findViewById(R.id.checkbox)).isChecked());
        Toolbar multiSelect = studio.findViewById(R.id.toolBarMultiSelect);
        multiSelect.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // Checking it again selects all three rows.
        selectAll.performClick();
        StudioRows.layout(recordings);
        assertEquals("3 selected", selectedCount());
        assertTrue(((CheckBox) StudioRows.row(recordings, 1).findViewById(R.id.checkbox)).isChecked());

        // Back leaves select mode first, then the screen.
        studio.onBackPressed();
        StudioRows.layout(recordings);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.toolBarDark).getVisibility());
        assertEquals(View.GONE, StudioRows.row(recordings, 0).findViewById(R.id.checkbox).getVisibility());
        assertFalse(studio.isFinishing());

        // A page change ends select mode too.
        StudioRows.row(recordings, 1).findViewById(R.id.trackLayout).performLongClick();
        ((ViewPager) studio.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Moving the pager to page 1 after the long press ends select mode on the recordings page
        // as well.
        StudioRows.layout(recordings);
        assertEquals(View.VISIBLE, studio.findViewById(R.id.toolBarDark).getVisibility());
        assertEquals(View.GONE, StudioRows.row(recordings, 1).findViewById(R.id.checkbox).getVisibility());

        // Out of select mode, back finishes the screen.
        studio.onBackPressed();
        assertTrue(studio.isFinishing());
    }

    @Test
    public void queueStartsAgainAtTheFirstRowAfterAReset() {
        // Tapping rec b starts the queue in the middle of the list before the reset.
        StudioRows.row(recordings, 1).findViewById(R.id.trackLayout).performClick();
        PlaybackQueue.INSTANCE.reset(app);
        // After the reset there is no previous entry, previous() returns an item with id 0, and
        // next() returns the first row, rec a, rather than the row after rec b.
        assertFalse(PlaybackQueue.INSTANCE.hasPrevious());
        assertEquals(0, PlaybackQueue.INSTANCE.previous().getId());
        assertEquals("rec a", PlaybackQueue.INSTANCE.next().getTitle());
    }

    /**
     * Opens the rename dialog on row 0 (rec a), enters newName and confirms; the dialog is
     * returned so the caller can check whether it stayed open.
     */
    private AlertDialog rename(String newName) {
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trackEditText)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudioRows.layout(recordings);
        return dialog;
    }

    @Test
    public void renameRejectsEmptyAndExistingNames() {
        // An empty name shows a toast, and the dialog closes.
        AlertDialog dialog = rename("");
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A name another row already uses (rec b) shows a different toast and keeps the dialog
        // open for another try.
        dialog = rename("rec b");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Neither attempt changed a file or the row's title.
        assertTrue(recA.exists());
        assertTrue(recB.exists());
        assertEquals("rec a", ((TextView) StudioRows.row(recordings, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void ringtoneAsksForTheWriteSettingsGrantThenSetsTheCopy() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        File ring = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "ring.mp3");

        // With WRITE_SETTINGS errored, choosing ringtone only sends the user to the
        // manage-write-settings screen for this package and copies nothing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_set_ringstone);
        Intent settings = shadowOf(studio).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertFalse(ring.exists());

        // Once the mode is allowed, the same menu item copies rec a into the public Ringtones
        // directory as ring.mp3 and reports it in a toast.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        StudioRows.chooseFromMenu(recordings, 0, R.id.menu_set_ringstone);
        assertEquals("rec a set as ringtone", ShadowToast.getTextOfLatestToast());
        // Byte equality with recA's four bytes shows that ring.mp3 is a copy of the row's file.
        assertTrue(Arrays.equals(Files.readAllBytes(recA.toPath()), Files.readAllBytes(ring.toPath())));
        // The system ringtone setting must hold a Uri whose MediaStore row points at the copy and
        // has is_ringtone set to 1.
        Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (Cursor row = app.getContentResolver().query(ringtone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(ring.getPath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
    }
}
