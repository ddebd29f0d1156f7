/*
 * Robolectric tests of the library screen that the home screen's pick-audio item opens. MediaRows
 * seeds the audio rows, and the activity is built from the intent the home screen started. The
 * asserts then read the four pager tabs (track, other, folder and album lists) through the page
 * and detail helpers. Opening a folder or album puts a detail fragment into that tab's child
 * fragment manager and retitles the activity; back removes it first and only then finishes. The
 * other two tests cover the rescan from empty to filled and the storage permission flow.
 */
package com.fenmero.voicechanger.UI.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity;
import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.media.sort.MediaRows;
import com.fenmero.voicechanger.media.sort.MusicLibrary;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * Root view of the fragment the pager adapter holds at the given tab index; callers search it
     * by id for that tab's list or empty layout.
     */
    private static View page(LibraryActivity library, int index) {
        ViewPager pager = library.findViewById(R.id.viewpager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
    }

    /**
     * Fragment held in R.id.content by the tab's child fragment manager, which is where an opened
     * folder or album lists its songs; the test expects null once back has closed it.
     */
    private static Fragment detail(LibraryActivity library, int index) {
        ViewPager pager = library.findViewById(R.id.viewpager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getChildFragmentManager().findFragmentById(R.id.content);
    }

    /** The texts the shown rows of a list hold in textId. */
    private static List<String> rows(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Only the children the RecyclerView has attached are read, not the adapter's full count,
        // so a long list yields just its laid-out rows; for that reason the rescan test checks
        // only the first title.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the view cardId inside the row-th attached child of the list and calls AppHost.idle()
     * before returning, so the asserts that follow run after the click's effects.
     */
    private static void tap(View root, int listId, int row, int cardId) {
        ((RecyclerView) root.findViewById(listId)).getChildAt(row).findViewById(cardId).performClick();
        AppHost.idle();
    }

    @Test
    public void pickAudioBrowsesTheTabsOpensAFolderAndAnAlbumAndASong() throws Exception {
        Application app = AppHost.setUp();
        // The last argument sorts each row onto a tab: per the asserts below, the three true rows
        // appear on the tracks tab and the false one, Charlie, only on the other tab.
        MediaRows.add(app, "/sdcard/Music/alpha.mp3", "Alpha", "Road", 5000, true);
        MediaRows.add(app, "/sdcard/Music/bravo.mp3", "Bravo", "Sea", 5000, true);
        MediaRows.add(app, "/sdcard/Voice/charlie.mp3", "Charlie", "Road", 5000, false);
        MediaRows.add(app, "/sdcard/Voice/delta.mp3", "Delta", "Sea", 5000, true);
        Activity home = AppHost.launch(app);
        // Waits for the three rows marked true; Charlie is not counted here.
        MediaRows.awaitMusicSongs(3);

        home.findViewById(R.id.pickAudioItemButton).performClick();
        // The library is built from the intent the home screen's click started, so any extras that
        // click sets reach it.
        ActivityController<LibraryActivity> controller =
                Robolectric.buildActivity(LibraryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        LibraryActivity library = controller.get();
        AppHost.idle();

        assertEquals("Library", library.getTitle().toString());
        SmartTabLayout tabs = library.findViewById(R.id.viewpagertab);
        assertEquals("Albums", ((TextView) tabs.getTabAt(3)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta"), rows(page(library, 0), R.id.trackRecycleView, R.id.title));
        // With three tracks the fast scroller stays hidden; the rescan test shows it once there
        // are ten.
        assertEquals(View.GONE, page(library, 0).findViewById(R.id.fastScroller).getVisibility());
        assertEquals(Arrays.asList("Charlie"), rows(page(library, 1), R.id.otherRecycleView, R.id.title));
        // Folders group by directory across both tabs: Music holds alpha and bravo, and Voice
        // holds charlie and delta, hence the counts 2 and 2.
        assertEquals(Arrays.asList("Music", "Voice"), rows(page(library, 2), R.id.folderRecycleView, R.id.folderName));
        assertEquals(Arrays.asList("2", "2"), rows(page(library, 2), R.id.folderRecycleView, R.id.songNumber));
        // Albums group by the fourth argument, whichever tab a row is on: Road has Alpha and
        // Charlie, and Sea has Bravo and Delta.
        assertEquals(Arrays.asList("Road", "Sea"), rows(page(library, 3), R.id.albumRecycleView, R.id.albumName));

        ViewPager pager = library.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // Row 1 of the folder list is Voice, the second in the order asserted above.
        tap(page(library, 2), R.id.folderRecycleView, 1, R.id.folderCardView);
        assertEquals("Voice", library.getTitle().toString());
        // The detail lists the folder's songs from both tabs, so Charlie appears here although it
        // is absent from the tracks tab.
        assertEquals(Arrays.asList("Charlie", "Delta"), rows(detail(library, 2).getView(), R.id.trackRecycleView, R.id.title));
        // The first back closes only the detail: the title returns to Library and the activity
        // keeps running.
        library.onBackPressed();
        AppHost.idle();
        assertEquals("Library", library.getTitle().toString());
        assertNull(detail(library, 2));

        pager.setCurrentItem(3);
        tap(page(library, 3), R.id.albumRecycleView, 0, R.id.albumCardView);
        assertEquals("Road", library.getTitle().toString());
        assertEquals(Arrays.asList("Alpha", "Charlie"), rows(detail(library, 3).getView(), R.id.trackRecycleView, R.id.title));
        // Row 1 of the Road detail is Charlie, so the effect screen must receive charlie.mp3 as
        // the serializable "track" extra.
        tap(detail(library, 3).getView(), R.id.trackRecycleView, 1, R.id.trackLayout);
        Intent effect = shadowOf(library).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        assertEquals("/sdcard/Voice/charlie.mp3", ((Song) effect.getSerializableExtra("track")).getPath());

        // Back closes the album detail the same way it closed the folder detail.
        library.onBackPressed();
        AppHost.idle();
        assertEquals("Library", library.getTitle().toString());
        assertNull(detail(library, 3));
        // No detail is left open, so this back finishes the screen.
        library.onBackPressed();
        assertTrue(library.isFinishing());
        controller.destroy();
    }

    @Test
    public void rescanTakesEveryTabFromItsEmptyViewToItsList() throws Exception {
        Application app = AppHost.setUp();
        // Loading the library before any row exists makes every tab start on its empty layout.
        MusicLibrary.getInstance().loadLibrary();
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity library = controller.get();
        AppHost.idle();
        assertEquals(View.VISIBLE, page(library, 0).findViewById(R.id.noSongLayout).getVisibility());
        assertEquals(View.VISIBLE, page(library, 1).findViewById(R.id.noSongLayout).getVisibility());
        assertEquals(View.VISIBLE, page(library, 2).findViewById(R.id.noFolderLayout).getVisibility());
        assertEquals(View.VISIBLE, page(library, 3).findViewById(R.id.noAlbumLayout).getVisibility());

        for (int i = 0; i < 10; i++) {
            // Titles run from "a song" to "j song", since (char)('a' + 9) is 'j'; all ten are in
            // album Road and folder Music.
            MediaRows.add(app, "/sdcard/Music/" + i + ".mp3", (char) ('a' + i) + " song", "Road", 5000, true);
        }
        MediaRows.add(app, "/sdcard/Voice/memo.mp3", "Memo", "Road", 5000, false);
        // The rescan menu item reloads the library after the rows were added; awaitMusicSongs(10)
        // then waits for the ten tracks before anything is read.
        shadowOf(library).clickMenuItem(R.id.action_rescan);
        MediaRows.awaitMusicSongs(10);

        View tracks = page(library, 0);
        assertEquals(View.GONE, tracks.findViewById(R.id.noSongLayout).getVisibility());
        assertEquals("a song", rows(tracks, R.id.trackRecycleView, R.id.title).get(0));
        assertEquals(Arrays.asList("Memo"), rows(page(library, 1), R.id.otherRecycleView, R.id.title));
        assertEquals(View.GONE, page(library, 1).findViewById(R.id.noSongLayout).getVisibility());
        // Folder counts are 10 for Music and 1 (Memo) for Voice, while the single album Road
        // counts all 11 rows.
        assertEquals(Arrays.asList("10", "1"), rows(page(library, 2), R.id.folderRecycleView, R.id.songNumber));
        assertEquals(View.GONE, page(library, 2).findViewById(R.id.noFolderLayout).getVisibility());
        assertEquals(Arrays.asList("11"), rows(page(library, 3), R.id.albumRecycleView, R.id.songNumber));
        assertEquals(View.GONE, page(library, 3).findViewById(R.id.noAlbumLayout).getVisibility());
        // From 10 songs the fast scroller shows; its indicator shows the first letter of the song it reaches.
        VerticalRecyclerViewFastScroller scroller = tracks.findViewById(R.id.fastScroller);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        // Scrolling to 0.95 of the height reaches the last of the ten tracks, so the section
        // indicator must show 'j' from "j song".
        scroller.scrollTo(0.95f, true);
        TextView letter = tracks.findViewById(R.id.fastScrollerSectionTitleIndicator)
                .findViewById(xyz.danoz.recyclerviewfastscroller.R.id.section_indicator_text);
        assertEquals("j", letter.getText().toString());
        controller.destroy();
    }

    @Test
    public void storagePermissionIsAskedAndItsRefusalShowsTheDialog() throws Exception {
        Application app = AppHost.setUp();
        // Both storage permissions are denied before the activity starts, so setup has to request
        // them rather than load.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaRows.add(app, "/sdcard/Music/alpha.mp3", "Alpha", "Road", 5000, true);
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity library = controller.get();
        // Only the first requested name is checked; the results below are sized from the same
        // array, so they match whatever was asked.
        String[] asked = shadowOf(library).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        int[] refused = new int[asked.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every result is PERMISSION_DENIED, which must bring up the dialog asking for all
        // permissions.
        library.onRequestPermissionsResult(1, asked, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(library.getString(R.string.permission_request_all), shadowOf(dialog).getMessage().toString());

        // Granted from the settings: the library loads and the tabs show it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so this
        // call reports every permission granted and the library loads.
        library.onRequestPermissionsResult(1, asked, new int[asked.length]);
        AppHost.idle();
        assertEquals(Arrays.asList("Alpha"), rows(page(library, 0), R.id.trackRecycleView, R.id.title));

        // The dialog shown for the refusal is the one clicked here; its negative button finishes
        // the library activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(library.isFinishing());
        controller.destroy();
    }
}
