// Stand-in for the Superpowered player SDK, which no registry serves: a plain audio engine that
// produces no sound. It keeps the loaded path, the play/pause state, the position (in seconds)
// and the effect values, and calls its listeners synchronously on the caller's thread (callers
// post their UI work to a Handler themselves). saveFile writes the loaded song to the target
// path unchanged: the stand-in applies no effect.
package com.superpowered.mediaplayer;

import android.content.Context;

import com.superpowered.mediaplayer.listeners.OnMediaDurationsListener;
import com.superpowered.mediaplayer.listeners.OnMediaPlaybackListener;
import com.superpowered.mediaplayer.listeners.OnSaveFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SuperpoweredPlayer {
    private static final int ERROR_OPEN_FAILED = 1;

    private final List<OnMediaPlaybackListener> playbackListeners =
            new CopyOnWriteArrayList<OnMediaPlaybackListener>();
    private final List<OnMediaDurationsListener> durationsListeners =
            new CopyOnWriteArrayList<OnMediaDurationsListener>();

    private String path;
    private boolean playing;
    private int position;
    private float[] effects = new float[0];

    /** The stand-in needs nothing from the context. */
    public SuperpoweredPlayer(Context context) {
    }

    public void addOnMediaPlaybackListener(OnMediaPlaybackListener listener) {
        if (listener != null && !playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removeOnMediaPlaybackListener(OnMediaPlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    public void addOnMediaDurationsListener(OnMediaDurationsListener listener) {
        if (listener != null && !durationsListeners.contains(listener)) {
            durationsListeners.add(listener);
        }
    }

    public void removeOnMediaDurationsListener(OnMediaDurationsListener listener) {
        durationsListeners.remove(listener);
    }

    /** Unloads the song and stops. Listeners and effect values stay. */
    public synchronized void release() {
        path = null;
        playing = false;
        position = 0;
    }

    /**
     * Loads a song: a readable file is kept and reported with onPrepared; otherwise nothing is
     * loaded and onError is reported.
     */
    public void setPath(String newPath) {
        synchronized (this) {
            path = null;
            playing = false;
            position = 0;
        }
        File file = newPath == null ? null : new File(newPath);
        if (file == null || !file.isFile() || !file.canRead()) {
            for (OnMediaPlaybackListener listener : playbackListeners) {
                listener.onError(ERROR_OPEN_FAILED, "Cannot open file: " + newPath);
            }
            return;
        }
        synchronized (this) {
            path = newPath;
        }
        for (OnMediaPlaybackListener listener : playbackListeners) {
            listener.onPrepared();
        }
    }

    public synchronized String getPath() {
        return path;
    }

    /** Does nothing while no song is loaded. */
    public synchronized void play() {
        if (path != null) {
            playing = true;
        }
    }

    public synchronized void pause() {
        playing = false;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /** Moves to the given second (negative values count as 0) and reports the new position. */
    public void seekTo(int seconds) {
        int newPosition;
        synchronized (this) {
            if (path == null) {
                return;
            }
            position = Math.max(0, seconds);
            newPosition = position;
        }
        for (OnMediaDurationsListener listener : durationsListeners) {
            listener.onDurationChanged(0, newPosition);
        }
    }

    /** The position in seconds. */
    public synchronized int getPosition() {
        return position;
    }

    /** Keeps a copy of the values. */
    public synchronized void setEffects(float[] values) {
        effects = values == null ? new float[0] : values.clone();
    }

    /** A copy of the values last given to setEffects. */
    public synchronized float[] getEffects() {
        return effects.clone();
    }

    /**
     * Copies the loaded song to targetPath on the caller's thread, reporting onProgress as the
     * percentage copied grows and then onCompletion(targetPath), or onError(message) when no song
     * is loaded or the copy fails.
     */
    public void saveFile(String targetPath, OnSaveFileListener listener) {
        String source = getPath();
        if (source == null) {
            if (listener != null) {
                listener.onError("No file loaded");
            }
            return;
        }
        File sourceFile = new File(source);
        File targetFile = new File(targetPath);
        try {
            if (sourceFile.getCanonicalPath().equals(targetFile.getCanonicalPath())) {
                if (listener != null) {
                    listener.onError("Target is the loaded file: " + targetPath);
                }
                return;
            }
            copy(sourceFile, targetFile, listener);
        } catch (IOException e) {
            targetFile.delete();
            if (listener != null) {
                listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return;
        }
        if (listener != null) {
            listener.onCompletion(targetPath);
        }
    }

    private static void copy(File source, File target, OnSaveFileListener listener)
            throws IOException {
        long total = source.length();
        long copied = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    copied += read;
                    int percent = total > 0 ? (int) Math.min(100, copied * 100 / total) : 100;
                    if (percent != lastPercent && listener != null) {
                        listener.onProgress(percent);
                    }
                    lastPercent = percent;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (lastPercent != 100 && listener != null) {
            listener.onProgress(100);
        }
    }
}
