/*
 * Holds one album's MediaStore id, name and art path, a song count that can be raised one at a
 * time, and a selected flag that starts false.
 */
package com.fenmero.voicechanger.media.model;

public class Album {

  private long id;
  private String name;
  private String albumArt;
  private int songCount;
  private boolean selected;

  public Album(long id, String name, String albumArt, int songCount) {
    this.id = id;
    this.name = name;
    this.albumArt = albumArt;
    this.songCount = songCount;
    selected = false;
  }

  public long getId() {
    return id;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getAlbumArt() {
    return albumArt;
  }

  public String getName() {
    return name;
  }

  public int getSongCount() {
    return songCount;
  }

  /**
   * Synchronized, so concurrent increments on the same Album are not lost.
   */
  public synchronized void incrementSongCount() {
    this.songCount++;
  }

  public boolean isSelected() {
    return selected;
  }
}
