// Stand-in for the Superpowered player SDK, which no registry serves: the listener that the
// player tells when a file is ready, has played to its end, or cannot be opened.
package com.superpowered.mediaplayer.listeners;

public interface OnMediaPlaybackListener {
    void onPrepared();

    void onCompletion();

    void onError(int errorCode, String message);
}
