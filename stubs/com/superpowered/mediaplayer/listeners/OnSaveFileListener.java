// Stand-in for the Superpowered player SDK, which no registry serves: the listener of
// SuperpoweredPlayer.saveFile (progress in percent, then completion or an error).
package com.superpowered.mediaplayer.listeners;

public interface OnSaveFileListener {
    void onCompletion(String targetPath);

    void onError(String message);

    void onProgress(int percent);
}
