/*
 * Empty marker posted on the default EventBus when MusicLibrary finishes a scan.
 */
package com.fenmero.voicechanger.events;

public final class ScanFinishedEvent {

  public ScanFinishedEvent() {
    super();
  }
}
