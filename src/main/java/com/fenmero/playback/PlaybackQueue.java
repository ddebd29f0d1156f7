/*
 * Keeps a single process-wide play queue in static state: a copied track list, the current
 * position, track and id, and the play mode read from preferences. setQueue loads a list and finds
 * the chosen track in it. next and previous move the position within bounds, and they return a
 * fresh empty Song instead of moving when no step is possible. MyApplication calls reset at
 * start-up, which clears the position and rereads the mode.
 */
package com.fenmero.playback;

import android.content.Context;

import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.media.model.Song;

import java.util.ArrayList;

public final class PlaybackQueue {

    /**
     * Every field is static, so INSTANCE and any other reference share one queue.
     */
    private static final ArrayList<Song> tracks;
    public static final PlaybackQueue INSTANCE;
    /**
     * -1 means there is no current entry. From -1, next() moves to index 0.
     */
    private static int currentIndex;
    private static int currentTrackId;
    private static Song currentTrack;
    private static int playMode;

    private PlaybackQueue() {
    }

    public final int getCurrentTrackId() {
        return currentTrackId;
    }

    /**
     * Only the position and current track are cleared. The track list itself is kept.
     */
    public final void reset(Context context) {
        currentTrackId = -1;
        currentTrack = null;
        currentIndex = -1;
        this.loadPlayMode(context);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the queue. Tracks match
     * by id. With duplicates the last match wins; with no match the previous current track is
     * kept, but the position is cleared, so next() starts at the first entry.
     */
    public final void setQueue(Song track, ArrayList<Song> tracks) {
        // Clearing and then adding keeps the same list object that the static final field
        // requires.
        PlaybackQueue.tracks.clear();
        PlaybackQueue.tracks.addAll(tracks);
        currentIndex = -1;
        int i = 0;
        for (Song item : PlaybackQueue.tracks) {
            if(item.getId() == track.getId()) {
                currentIndex = i;
                currentTrack = item;
                currentTrackId = item.getId();
            }
            i++;
        }

    }

    public final Song getCurrentTrack() {
        return currentTrack;
    }

    public final void loadPlayMode(Context context) {
        playMode = PreferenceStore.factory.create(context).getInt("key_playing_mode", PlaybackQueue.PlayMode.instance.getOrderedMode());
    }

    /**
     * True only from index 1 upward. An index of 0 or -1 has no predecessor.
     */
    public final boolean hasPrevious() {
        return tracks.size() == 0?false:currentIndex > 0;
    }

    /**
     * Compares against the last index, so a cleared position of -1 with 3 tracks gives true, and
     * next() then goes to index 0.
     */
    public final boolean hasNext() {
        return tracks.size() == 0?false:currentIndex != tracks.size() - 1;
    }

    public final Song previous() {
        if(!this.hasPrevious()) {
            // Returns an empty Song rather than null, so callers must check hasPrevious or the
            // returned id to spot that nothing moved.
            return new Song();
        }
        currentIndex = currentIndex - 1;
        currentTrack = tracks.get(currentIndex);
        Song track = currentTrack;
        currentTrackId = track.getId();
        return tracks.get(currentIndex);

    }

    public final Song next() {
        if(!this.hasNext()) {
            return new Song();
        }
        currentIndex = currentIndex + 1;
        currentTrack = tracks.get(currentIndex);
        Song track = currentTrack;
        currentTrackId = track.getId();
        return tracks.get(currentIndex);
    }


    /**
     * The mode is as loaded by loadPlayMode, which falls back to ordered when no preference has
     * been stored.
     */
    public final boolean isRepeatOne() {
        return playMode == PlaybackQueue.PlayMode.instance.getRepeatOneMode();
    }

    public final boolean hasTracks() {
        return tracks.size() > 0;
    }


    static {
        // The constructor reads no fields, so INSTANCE can be created before tracks is assigned.
        currentTrackId = -1;
        INSTANCE = new PlaybackQueue();
        playMode = PlaybackQueue.PlayMode.instance.getOrderedMode();
        tracks = new ArrayList<>();
    }

    /**
     * Play mode ids stored under "key_playing_mode": 0 is ordered and 1 is repeat-one.
     */
    public static final class PlayMode {
        private static final int orderedMode = 0;
        private static final int repeatOneMode = 1;
        public static final PlaybackQueue.PlayMode instance;

        private PlayMode() {
        }

        public final int getOrderedMode() {
            return orderedMode;
        }

        public final int getRepeatOneMode() {
            return repeatOneMode;
        }

        static {
            instance = new PlaybackQueue.PlayMode();
        }
    }
}
