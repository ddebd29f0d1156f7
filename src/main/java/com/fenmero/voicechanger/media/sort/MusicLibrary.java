/*
 * Loads the external audio library from MediaStore into in-memory lists of albums, songs (also
 * split into music and other tracks) and folders, held in one shared instance. A scan runs
 * loadAlbums, then loadSongs, then buildFolders: songs are matched against already loaded albums,
 * and folders are derived from the finished song list. loadLibrary and reloadLibrary post
 * ScanStartedEvent and ScanFinishedEvent around the scan. state is 0 before any scan, 1 while
 * scanning, 2 when done, and 3 after a SecurityException in loadLibrary. The getters return the
 * live lists, which the next scan clears and refills.
 */
package com.fenmero.voicechanger.media.sort;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenmero.voicechanger.events.ScanFinishedEvent;
import com.fenmero.voicechanger.events.ScanStartedEvent;
import com.fenmero.voicechanger.media.model.Album;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MusicLibrary {

  /**
   * Public as well as returned by getInstance; it is null until init runs.
   */
  public static MusicLibrary instance;

  private Context context;
  private int state = 0;
  private List<Album> albums = new ArrayList<>();
  private List<Song> songs = new ArrayList<>();
  private List<Song> musicSongs = new ArrayList<>();
  private List<Song> otherSongs = new ArrayList<>();
  private List<Folder> folders = new ArrayList<>();

  public MusicLibrary(Context context) {
    this.context = context;
  }

  /**
   * Only the first call creates the library; later calls keep the first Context.
   */
  public static synchronized void init(Context context) {
    if (instance == null) {
      instance = new MusicLibrary(context);
    }
  }

  public static synchronized MusicLibrary getInstance() {
    return instance;
  }

  /**
   * Replaces albums with every row of the external album table; the song counts are filled in
   * later by loadSongs.
   */
  private void loadAlbums(ContentResolver resolver) {
    albums.clear();
    long id;
    String name;
    String albumArt;
    int songCount;
    String[] projection =
        new String[] {
          MediaStore.Audio.Albums._ID,
          MediaStore.Audio.Albums.ALBUM,
          MediaStore.Audio.Albums.ALBUM_ART,
          MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

    Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);

    if (cursor != null && cursor.moveToFirst()) {
      do {
        id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
        name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
        songCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
        albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        // The count passed is 0 rather than the songCount just read; loadSongs raises it once for
        // each kept song on this album.
        Album album = new Album(id, name, albumArt, 0);
        albums.add(album);

      } while (cursor.moveToNext());
    }

    if (cursor != null) {
      cursor.close();
    }
  }

  private void loadSongs(ContentResolver resolver, String volumeName, Uri media) {
    String path;
    String[] projection =
        new String[] {
          MediaStore.Audio.Media._ID,
          MediaStore.Audio.Media.TITLE,
          MediaStore.Audio.Media.ALBUM,
          MediaStore.Audio.Media.ALBUM_ID,
          MediaStore.Audio.Media.ARTIST,
          MediaStore.Audio.Media.DATA,
          MediaStore.Audio.Media.DATE_ADDED,
          MediaStore.Audio.Media.DURATION,
          MediaStore.Audio.Media.IS_MUSIC,
        };
    // Rows lasting 1000 ms or less are excluded, since MediaStore durations are in milliseconds.
    StringBuilder where = new StringBuilder();
    where.append(MediaStore.Audio.Media.DURATION).append(">1000");
    StringBuilder orderBy = new StringBuilder();
    // Title order from the query is the order that songs, musicSongs and otherSongs keep.
    orderBy.append(MediaStore.Audio.Media.TITLE).append(" ASC");

    Cursor cursor = resolver.query(media, projection, where.toString(), null, orderBy.toString());

    // The lists are cleared only after the query returns, so a query that throws leaves the
    // previous lists intact.
    songs.clear();
    musicSongs.clear();
    otherSongs.clear();
    if (cursor != null && cursor.moveToFirst()) {
      do {
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        // Skips rows whose path is null, has no "/" or is shorter than two characters; later
        // substring calls on the path rely on the "/" being there.
        if (path != null && path.indexOf("/") != -1 && path.length() >= 2) {
          Song song =
              new Song(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)), path);
          song.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
          song.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
          song.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
          song.setAlbumId(
              cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
          song.setDateAdded(
              cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
          song.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
          song.setMusic(
              cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) == 1);
          // Each song is checked against every album. A match copies the album art, marks the
          // album as kept and raises its count, so the counts include only songs that passed the
          // filter above.
          for (Album item : albums) {
            if (song.getAlbumId() == item.getId()) {
              Log.d("libraryscan", item.getName() + ": " + song.getTitle() + "increase");
              song.setAlbumArt(item.getAlbumArt());
              item.setSelected(true);
              item.incrementSongCount();
            }
          }
          if (song.isMusic()) musicSongs.add(song);
          else otherSongs.add(song);
          songs.add(song);
        }
      } while (cursor.moveToNext());

      // Drops albums that matched no kept song. This runs only when the cursor had rows, so an
      // empty result leaves every loaded album with a count of 0.
      Iterator<Album> itr = albums.iterator();
      while (itr.hasNext()) {
        Album album = itr.next();
        if (!album.isSelected()) itr.remove();
      }
    }

    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Sorts the given list in place with MergeSort and the folder-aware comparator below.
   */
  private void sortSongs(final List<Song> songs) {
    if (songs != null) {
      if (songs.size() == 0) return;
      if(songs != null){
        if(songs.size() == 0) return;
        // MergeSort works on arrays, so the list is copied out here and written back after
        // sorting.
        Song[] songArray = new Song[songs.size()];
        songs.toArray(songArray);

        MergeSort.sort(
            songArray, 0, songs.size(), new MergeSort.Comparator<Song>() {
              @Override
              public int compare(Song s1, Song s2) {
                // A null song compares equal to anything; non-null paths must contain "/", which
                // loadSongs guarantees, or substring would be given -1.
                if(s1 == null) return 0;
                if(s2 == null) return 0;
                // A song whose folder lies inside the other's sorts first, so a nested folder
                // such as /m/a/sub comes before /m/a. Otherwise the full paths are compared
                // ignoring case.
                String folder1 = s1.getPath().substring(0,s1.getPath().lastIndexOf("/"));
                String folder2 = s2.getPath().substring(0,s2.getPath().lastIndexOf("/"));
                if(folder1.startsWith(folder2 + "/")) return -1;
                if(folder2.startsWith(folder1 + "/")) return 1;
                return s1.getPath().compareToIgnoreCase(s2.getPath());
              }
            });
        // Refilling the same list object lets the caller see the sorted order.
        songs.clear();
        Collections.addAll(songs,songArray);
      }

    }
  }

  /**
   * folderPath must lack the path's leading character, matching Folder.getPath(). For example,
   * /sdcard/Music/a.mp3 belongs to "sdcard/Music". Case is ignored, as buildFolders groups.
   */
  public ArrayList<Song> getSongsByFolder(String folderPath) {
    // The result follows the order of songs, which is title order.
    ArrayList<Song> res = new ArrayList<>();
    for (Song s : songs) {
      String songFolder = s.getPath().substring(1, s.getPath().lastIndexOf("/"));
      if (songFolder.equalsIgnoreCase(folderPath)) {
        res.add(s);
      }
    }
    return res;
  }

  /**
   * Returns without scanning while a scan is running or after one has completed; a scan starts
   * only from state 0 or 3.
   */
  public void loadLibrary() {
    if (state == 2) {
      return;
    }
    if (state == 1) {
      return;
    }
    state = 1;
    org.greenrobot.eventbus.EventBus.getDefault().post(new ScanStartedEvent());
    if ("external" == "both") {
      return;
    }
    final String volumeName = "external";
    Uri uri =
        (volumeName == MediaStore.VOLUME_INTERNAL)
            ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI
            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    final Uri plsUri =
        (volumeName == MediaStore.VOLUME_INTERNAL)
            ? MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
            : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    ContentResolver resolver = context.getContentResolver();

    try {

      loadAlbums(resolver);
      loadSongs(resolver, volumeName, uri);

      buildFolders();

    } catch (SecurityException e) {
      e.printStackTrace();
      // A SecurityException leaves state at 3 and posts no ScanFinishedEvent, so a later
      // loadLibrary call can try again.
      state = 3;
      return;
    } catch (Exception e){
      // Any other exception still falls through to state 2 and the finished event, with the lists
      // as they stood when it was thrown.
      e.printStackTrace();
    }
    state = 2;
    org.greenrobot.eventbus.EventBus.getDefault().post(new ScanFinishedEvent());
  }

  /**
   * Matches on album name with case-sensitive equals rather than on album id, so albums that share
   * a name are returned together.
   */
  public ArrayList<Song> getSongsByAlbum(String album) {
    ArrayList<Song> result = new ArrayList<>();

    for (Song s : songs) {

      if (s.getAlbum() != null && s.getAlbum().equals(album)) {
        result.add(s);
      }
    }
    return result;
  }

  /**
   * Unlike loadLibrary, this scans again after a finished scan; it only skips while state is 1.
   */
  public void reloadLibrary() {
    if (state == 1) {
      return;
    }
    state = 1;
    org.greenrobot.eventbus.EventBus.getDefault().post(new ScanStartedEvent());
    try {
      // Pauses 10 ms after posting the start event; an interrupt is ignored and the scan goes on.
      Thread.sleep(10);
    } catch (InterruptedException e) {
    }

    if ("external" == "both") {
      return;
    }
    final String volumeName = "external";
    Uri uri =
        (volumeName == MediaStore.VOLUME_INTERNAL)
            ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI
            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    final Uri plsUri =
        (volumeName == MediaStore.VOLUME_INTERNAL)
            ? MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
            : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    ContentResolver resolver = context.getContentResolver();

    try {

      loadAlbums(resolver);
      loadSongs(resolver, volumeName, uri);
      buildFolders();
    } catch (SecurityException e) {
      // Here a SecurityException is only logged. The method still reaches state 2 and posts
      // ScanFinishedEvent, whereas loadLibrary stops at state 3.
      Answers.getInstance().logCustom(new CustomEvent("loi security"));
    } catch (Exception e){

    }
    state = 2;
    org.greenrobot.eventbus.EventBus.getDefault().post(new ScanFinishedEvent());
  }
  /**
   * Rebuilds folders with one entry per run of consecutive sorted songs in the same directory,
   * each entry counting the songs in its run.
   */
  public void buildFolders(){
    List<Song> tmpList = new ArrayList<>();
    // Sorting a copy keeps songs in title order for getSongsByFolder and the other readers.
    tmpList.addAll(songs);
    sortSongs(tmpList);
    folders.clear();
    String currentFolder = "";
    int folderIndex = -1;
    for(int i = 0;i < tmpList.size(); i++){
      Song s = tmpList.get(i);
      File songFile = new File(s.getPath());
      String songFolder1 = songFile.getPath();
      if(songFolder1 == null) continue;
      // Strips the leading character and the "/file name" tail. For "/sdcard/Music/a.mp3" the name
      // starts at index 14, so substring(1, 13) gives "sdcard/Music", the form getSongsByFolder
      // expects.
      String songFolder2 = songFolder1.substring(1, songFolder1.lastIndexOf(songFile.getName()) -1 );
      if(songFolder2 != null){
        // A new Folder starts only when this song's directory differs, ignoring case, from the
        // previous song's. A directory whose songs are not adjacent after sorting therefore gets
        // more than one entry.
        if(!currentFolder.equalsIgnoreCase(songFolder2)){
          Folder newFolder = new Folder();
          // For "sdcard/Music" the last "/" is at 6, so the name is "Music"; a path with no "/"
          // gives -1 + 1 = 0 and keeps the whole string.
          int folderNameIndex = songFolder2.lastIndexOf("/") + 1 ;
          if(folderNameIndex < 0) folderNameIndex = 0;
          newFolder.setName(songFolder2.substring(folderNameIndex, songFolder2.length()));
          newFolder.setPath(songFolder2);
          newFolder.incrementSongCount();
          folders.add(newFolder);
          currentFolder = songFolder2;
          folderIndex++;
        } else {
          // folderIndex always points at the last Folder added, the one for the current run.
          folders.get(folderIndex).incrementSongCount();
        }
      }

    }
  }

  /**
   * This and the getters below return the internal lists themselves; callers see every later
   * scan's clear and refill, and any change a caller makes changes the library.
   */
  public List<Song> getMusicSongs() {
    return musicSongs;
  }

  public List<Song> getOtherSongs() {
    return otherSongs;
  }

  public List<Album> getAlbums() {
    return albums;
  }

  public List<Folder> getFolders() {
    return folders;
  }

  public int getState() {
    return state;
  }
}
