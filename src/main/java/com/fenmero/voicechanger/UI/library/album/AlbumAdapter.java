/*
 * Feeds a RecyclerView grid of albums from the MusicLibrary singleton. The adapter reads the album
 * list once, inflates one grid card per item, and on bind fills in the name and song count. It
 * also wires each card's click back to the owning AlbumFragment's openAlbum. The nested holder
 * looks up the card's child views once, so binding only sets values.
 */
package com.fenmero.voicechanger.UI.library.album;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Album;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.List;

public final class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private final AlbumFragment fragment;
    /**
     * Fetched only in the constructor and never refetched, so the item count and binding use this
     * one reference for the adapter's whole life.
     */
    private List<Album> albums;

    public AlbumAdapter(AlbumFragment fragment) {
        this.fragment = fragment;
        albums = MusicLibrary.getInstance().getAlbums();
    }

    public final AlbumFragment getFragment() {
        return fragment;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_album_grid, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        final Album album = albums.get(position);
        holder.getAlbumNameView().setText(album.getName());
        // The count is turned into text first, because an int passed straight to setText would be
        // read as a string resource id.
        holder.getSongNumberView().setText(String.valueOf(album.getSongCount()));
        // Every bind sets a fresh listener, replacing the one from the holder's previous item, so
        // a recycled card opens the album it now shows.
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlbumAdapter.this.getFragment().openAlbum(album);
            }
        });
    }


    public static final class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView albumImageView;
        private TextView albumNameView;
        private CardView cardView;
        private TextView songNumberView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            albumNameView = (TextView) itemView.findViewById(R.id.albumName);
            songNumberView = (TextView) itemView.findViewById(R.id.songNumber);
            albumImageView = (ImageView) itemView.findViewById(R.id.albumImage);
            cardView = (CardView) itemView.findViewById(R.id.albumCardView);
        }

        public final CardView getCardView() {

            return cardView;
        }

        public final TextView getAlbumNameView() {

            return albumNameView;
        }

        public final TextView getSongNumberView() {

            return songNumberView;
        }
    }
}
