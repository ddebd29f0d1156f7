/*
 * Empty marker class with no fields, whose type alone carries the event.
 */
package com.fenmero.voicechanger.events;

public final class ScanErrorEvent {

  public ScanErrorEvent() {
    super();
  }
}
