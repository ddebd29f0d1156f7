/*
 * Mutable, Serializable record of one audio track: its id, file path, title, album, artist, album
 * id and art, date added, duration, a music flag and a selected flag.
 */
package com.fenmero.voicechanger.media.model;

import java.io.Serializable;

public class Song implements Serializable {

  protected int id;
  protected String path;
  protected String title;
  /**
   * These default to empty strings, so a Song whose album or artist is never set returns ""
   * instead of null; the setters still accept null.
   */
  private String album = "";
  private String artist = "";
  private long albumId;
  private long dateAdded;
  private boolean isMusic;

  /**
   * Declared protected, like id, path, title and albumArt, so subclasses and this package can read
   * it directly; the remaining fields are reached only through accessors.
   */
  protected int duration;
  private boolean selected;
  protected String albumArt;

  /**
   * Leaves id at 0 and path null until they are set; selected is false after either constructor.
   */
  public Song() {
    selected = false;
  }

  public Song(int id, String path) {
    this.id = id;
    this.path = path;
    selected = false;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setAlbumId(long albumId) {
    this.albumId = albumId;
  }

  public void setArtist(String artist) {
    this.artist = artist;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isSelected() {
    return selected;
  }

  public String getArtist() {
    return artist;
  }

  public void setDateAdded(long dateAdded) {
    this.dateAdded = dateAdded;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMusic(boolean music) {
    isMusic = music;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public boolean isMusic() {
    return isMusic;
  }

  public String getTitle() {
    return title;
  }

  public void setAlbumArt(String albumArt) {
    this.albumArt = albumArt;
  }

  public int getId() {
    return id;
  }

  public void setAlbum(String album) {
    this.album = album;
  }

  public String getPath() {
    return path;
  }

  public int getDuration() {
    return duration;
  }

  public String getAlbum() {
    return album;
  }

  public long getAlbumId() {
    return albumId;
  }
}
