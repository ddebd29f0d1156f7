/*
 * Fills a RecyclerView with rows for the song list read from MusicLibrary when the adapter is
 * built. onCreateViewHolder inflates item_other into an OtherViewHolder, and onBindViewHolder
 * casts the holder back and hands it to bindTrack, which writes title, artist and a mm:ss
 * duration, shades the row and wires its click. The activity passed in serves as the Context for
 * inflation and colours, and as the target that a tapped row's song is sent to.
 */
package com.fenmero.voicechanger.UI.library.other;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.LibraryActivity;
import com.fenmero.voicechanger.media.model.Song;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.List;

/**
 * Lists the songs MusicLibrary returns from getOtherSongs, one row per song; tapping a row opens
 * the effect screen for that song.
 */
public final class OtherAdapter extends RecyclerView.Adapter {
    private final LibraryActivity activity;
    /**
     * Read once in the constructor; getItemCount and bindTrack both index into this same list, so
     * row i always shows song i of it.
     */
    private List<Song> tracks;

    public OtherAdapter(LibraryActivity activity) {
        this.activity = activity;
        this.tracks = MusicLibrary.getInstance().getOtherSongs();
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
        // The cast holds because createHolder is the only factory here and it returns an
        // OtherViewHolder whatever the viewType.
        bindTrack((OtherViewHolder) holder, position);
    }

    public void bindTrack(OtherViewHolder holder, int position) {
        Song track = this.tracks.get(position);
        holder.getTitleView().setText(track.getTitle());
        holder.getArtistView().setText(track.getArtist());
        // Turns the duration into whole seconds, truncating; e.g. 185000 becomes 185, then second
        // = 5 and duration = 3 minutes.
        int duration = track.getDuration() / 1000;
        int second = duration % 60;
        duration /= 60;
        StringBuilder stringBuilder = new StringBuilder();
        // Tens and units are appended separately so each field has at least two digits: 3 minutes
        // 5 seconds gives "03:05", while 125 minutes gives "125" because 125 / 10 appends "12".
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
        // A fresh listener is set on every bind, so a recycled holder opens the song now at its
        // position, not the one it showed before.
        holder.getLayoutView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OtherAdapter.this.getActivity().openEffectScreen(track);
            }
        });
    }

    public OtherViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed so
        // the row's layout params are built for it.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_other, parent, false);
        return new OtherViewHolder(view);
    }

    public final LibraryActivity getActivity() {
        return this.activity;
    }

    public static final class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView artistView;
        private TextView durationView;
        private ImageView iconView;
        private CardView layoutView;
        private TextView titleView;

        public OtherViewHolder(View itemView) {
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
