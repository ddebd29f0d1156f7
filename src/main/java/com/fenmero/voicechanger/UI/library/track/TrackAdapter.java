/*
 * Fills a RecyclerView with the song list taken from MusicLibrary at construction, inflating
 * item_track rows and binding each one: title, artist, a two-digit mm:ss duration, an alternating
 * shade, and a click that sends the row's song to the activity. It also answers the SectionIndexer
 * queries a fast scroller makes. Section and position are the same index into that list, so
 * getSections gives one title per row and the two mapping methods only clamp their argument.
 */
package com.fenmero.voicechanger.UI.library.track;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.LibraryActivity;
import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.List;

/**
 * Lists every song from MusicLibrary.getMusicSongs and indexes them for fast scrolling, with each song
 * being its own section.
 */
public final class TrackAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private final LibraryActivity activity;
    /**
     * getItemCount, getSections and both clamping methods all read this one list, so section i and
     * row i always name the same song.
     */
    private List<Song> tracks;

    public TrackAdapter(LibraryActivity activity) {
        this.activity = activity;
        this.tracks = MusicLibrary.getInstance().getMusicSongs();
    }

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast because createHolder always returns a TrackViewHolder, whatever the viewType.
        bindTrack((TrackViewHolder) holder, position);
    }

    public void bindTrack(TrackViewHolder holder, int position) {
        Song track = this.tracks.get(position);
        holder.getTitleView().setText(track.getTitle());
        holder.getArtistView().setText(track.getArtist());
        // Converts thousandths of a second to whole seconds, truncating; 61999 gives 61, so second
        // = 1 and duration = 1, shown as "01:01".
        int duration = track.getDuration() / 1000;
        int second = duration % 60;
        duration /= 60;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(duration / 10);
        stringBuilder.append(duration % 10);
        stringBuilder.append(":");
        stringBuilder.append(second / 10);
        stringBuilder.append(second % 10);
        holder.getDurationView().setText(stringBuilder.toString());
        // Alternate row colours
        if (position % 2 == 1) {
            holder.getLayoutView().setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.black_150));
        } else {
            holder.getLayoutView().setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(this.activity, R.color.black_100));
        }
        // Replaced on each bind, so a recycled holder opens the song now at its position rather
        // than the one it showed earlier.
        holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TrackAdapter.this.getActivity().openEffectScreen(track);
            }
        });
    }

    public TrackViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_track, parent, false);
        return new TrackViewHolder(view);
    }

    public final LibraryActivity getActivity() {
        return this.activity;
    }

    @Override
    public Object[] getSections() {
        // Section i is the title of song i, stored as returned, so the array has exactly one entry
        // per row.
        Object[] sectionTitles = new Object[this.tracks.size()];
        int index = 0;
        int length = sectionTitles.length;
        while (index < length) {
            sectionTitles[index] = this.tracks.get(index).getTitle();
            index++;
        }
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Negative indexes map to the first row and indexes past the end map to the last row, so
        // with 10 songs section 15 scrolls to position 9.
        if (sectionIndex < 0) {
            return 0;
        }
        if (sectionIndex >= this.tracks.size()) {
            return this.tracks.size() - 1;
        }
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same clamp in the other direction: with 10 songs, position 12 reports section 9 and
        // position -1 reports section 0.
        if (position < 0) {
            return 0;
        }
        if (position >= this.tracks.size()) {
            return this.tracks.size() - 1;
        }
        return position;
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        private TextView artistView;
        private TextView durationView;
        private ImageView iconView;
        private CardView layoutView;
        private TextView titleView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.artistView = (TextView) itemView.findViewById(R.id.artist);
            this.durationView = (TextView) itemView.findViewById(R.id.duration);
            this.iconView = (ImageView) itemView.findViewById(R.id.iconState);
            this.layoutView = (CardView) itemView.findViewById(R.id.trackLayout);
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getArtistView() {
            return this.artistView;
        }

        public final TextView getDurationView() {
            return this.durationView;
        }

        public final CardView getLayoutView() {
            return this.layoutView;
        }
    }
}
