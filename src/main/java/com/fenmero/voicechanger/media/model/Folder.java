/*
 * Mutable record of a folder's path and display name, with a song count that starts at zero and
 * can only grow.
 */
package com.fenmero.voicechanger.media.model;

public class Folder {

  private String path;
  private String name;
  private int songCount = 0;

  public Folder() {}

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getSongCount() {
    return songCount;
  }

  public void incrementSongCount() {
    this.songCount++;
  }
}
