// Stand-in for the Superpowered player SDK, which no registry serves: the listener that the
// player tells its playback position through (EffectActivity shows it on the seek bar).
package com.superpowered.mediaplayer.listeners;

public interface OnMediaDurationsListener {
    void onDurationChanged(int mediaIndex, int duration);
}
