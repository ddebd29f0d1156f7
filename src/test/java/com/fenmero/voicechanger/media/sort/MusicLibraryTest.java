/*
 * Checks how MusicLibrary loads audio rows from MediaStore: which rows are kept, how kept songs
 * split into music and other lists, how they group into folders and albums, and what a repeated
 * load or a rescan does. Rows go in through MediaRows.add, then loadLibrary is called on the
 * singleton and its results are read straight after, with state 2 marking a finished load. The
 * helpers flatten songs, folders and albums into strings so that whole lists compare in order.
 */
package com.fenmero.voicechanger.media.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.provider.MediaStore;

import com.fenmero.voicechanger.AppHost;
import com.fenmero.voicechanger.events.ScanFinishedEvent;
import com.fenmero.voicechanger.events.ScanStartedEvent;
import com.fenmero.voicechanger.media.model.Album;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.model.Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    /**
     * Each folder reads as name, path and song count; paths carry no leading slash.
     */
    private static List<String> folders(MusicLibrary library) {
        List<String> out = new ArrayList<>();
        for (Folder folder : library.getFolders()) {
            out.add(folder.getName() + "|" + folder.getPath() + "|" + folder.getSongCount());
        }
        return out;
    }

    private static List<String> albums(MusicLibrary library) {
        List<String> out = new ArrayList<>();
        for (Album album : library.getAlbums()) {
            out.add(album.getName() + "|" + album.getSongCount());
        }
        return out;
    }

    @Test
    public void keepsSongsOverOneSecondWithAPathAndSplitsMusicFromOther() {
        Application app = AppHost.setUp();
        MediaRows.add(app, "/sdcard/Music/a.mp3", "A long", "X", 1001, true);
        MediaRows.add(app, "/sdcard/Music/b.mp3", "B one second", "X", 1000, true);
        // Both B and C are dropped: 1000 ms is not over one second, and nopath.mp3 has no folder
        // in its path.
        MediaRows.add(app, "nopath.mp3", "C no path", "X", 5000, true);
        // A non-music row is kept, but in the other list.
        MediaRows.add(app, "/sdcard/Voice/d.mp3", "D other", "X", 5000, false);
        MusicLibrary library = MusicLibrary.getInstance();

        library.loadLibrary();

        assertEquals(2, library.getState());
        assertEquals(Arrays.asList("A long"), titles(library.getMusicSongs()));
        assertEquals(Arrays.asList("D other"), titles(library.getOtherSongs()));
    }

    @Test
    public void groupsFoldersAndAlbumsWithTheirKeptSongs() {
        Application app = AppHost.setUp();
        // Titles interleave the folders, so grouping rests on the folder sort.
        MediaRows.add(app, "/sdcard/Music/1.mp3", "A", "Road", 5000, true);
        MediaRows.add(app, "/sdcard/Voice/2.mp3", "B", "Sea", 5000, false);
        MediaRows.add(app, "/sdcard/Music/Live/3.mp3", "C", "Sea", 5000, true);
        MediaRows.add(app, "/sdcard/Music/4.mp3", "D", "Road", 5000, true);
        MediaRows.add(app, "/sdcard/Voice/5.mp3", "E", "Road", 5000, true);
        // F and G last 900 ms, so both are dropped; G was Sky's only song.
        MediaRows.add(app, "/sdcard/Voice/6.mp3", "F short", "Road", 900, true);
        MediaRows.add(app, "/sdcard/Voice/7.mp3", "G short", "Sky", 900, true);
        MusicLibrary library = MusicLibrary.getInstance();

        library.loadLibrary();

        // Folders come sorted by name, so Live comes before its parent Music. Voice counts the
        // non-music B, since folders take songs from both lists.
        assertEquals(Arrays.asList("Live|sdcard/Music/Live|1", "Music|sdcard/Music|2", "Voice|sdcard/Voice|2"),
                folders(library));
        assertEquals(Arrays.asList("A", "D"), titles(library.getSongsByFolder("sdcard/Music")));
        // Index 2 is the Voice folder, holding the non-music B and the music E.
        assertEquals(Arrays.asList("B", "E"), titles(library.getSongsByFolder(library.getFolders().get(2).getPath())));
        // Counts are of the kept songs; an album with none is dropped.
        assertEquals(Arrays.asList("Road|3", "Sea|2"), albums(library));
        // Road keeps A, D and E after F is dropped, in title order.
        assertEquals(Arrays.asList("A", "D", "E"), titles(library.getSongsByAlbum("Road")));
        // Sea holds the non-music B as well as C.
        assertEquals(Arrays.asList("B", "C"), titles(library.getSongsByAlbum("Sea")));
    }

    /**
     * Registered on the default EventBus to record scan start and finish events in the order they
     * arrive.
     */
    public static class ScanEvents {
        final List<String> names = new ArrayList<>();

        @Subscribe
        public void onStarted(ScanStartedEvent event) {
            names.add("started");
        }

        @Subscribe
        public void onFinished(ScanFinishedEvent event) {
            names.add("finished");
        }
    }

    @Test
    public void rescanRefillsTheSameListsFromTheNewRows() {
        Application app = AppHost.setUp();
        MediaRows.add(app, "/sdcard/Music/1.mp3", "A", "Road", 5000, true);
        MediaRows.add(app, "/sdcard/Music/2.mp3", "B", "Road", 5000, false);
        MusicLibrary library = MusicLibrary.getInstance();
        ScanEvents events = new ScanEvents();
        EventBus.getDefault().register(events);
        try {
            library.loadLibrary();
            // Keeps the list object from the first load to show that a rescan refills it in place.
            List<Song> music = library.getMusicSongs();
            MediaRows.add(app, "/sdcard/Voice/3.mp3", "C", "Sea", 5000, true);
            // Deleting B leaves no other songs for the rescan to find.
            app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.TITLE + " = ?", new String[] {"B"});

            // A finished load is not run again; a rescan is.
            library.loadLibrary();
            // The second loadLibrary call left the held list as it was.
            assertEquals(Arrays.asList("A"), titles(music));
            library.reloadLibrary();

            // Exactly two start and finish pairs: the first load and the rescan each post one, and
            // the skipped load posts none.
            assertEquals(Arrays.asList("started", "finished", "started", "finished"), events.names);
            // The rescan kept the same list instance, so a caller holding it sees the new rows.
            assertSame(music, library.getMusicSongs());
            assertEquals(Arrays.asList("A", "C"), titles(music));
            assertEquals(0, library.getOtherSongs().size());
            // Folders and albums are rebuilt from the new rows: C brings in Voice and Sea, and
            // removing B drops Music and Road to one song each.
            assertEquals(Arrays.asList("Music|sdcard/Music|1", "Voice|sdcard/Voice|1"), folders(library));
            assertEquals(Arrays.asList("Road|1", "Sea|1"), albums(library));
        } finally {
            // The default bus is shared across tests, so the subscriber is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }
}
