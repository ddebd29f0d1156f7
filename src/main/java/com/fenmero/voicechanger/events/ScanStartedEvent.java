/*
 * Empty marker posted on the default EventBus when MusicLibrary begins a scan.
 */
package com.fenmero.voicechanger.events;

public final class ScanStartedEvent {

  public ScanStartedEvent() {
    super();
  }
}
