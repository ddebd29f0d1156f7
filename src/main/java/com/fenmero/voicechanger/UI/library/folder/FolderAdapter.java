/*
 * Feeds a vertical RecyclerView of folders from the MusicLibrary singleton. The folder list is
 * read once in the constructor, and each row is inflated from the folder item layout. Binding sets
 * the folder name and song count and routes a tap on the card to FolderFragment.openFolder with
 * that folder. The holder caches the row's child views when it is created.
 */
package com.fenmero.voicechanger.UI.library.folder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.List;

public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private final FolderFragment fragment;
    /**
     * Held for the adapter's lifetime, and both getItemCount and onBindViewHolder index into it,
     * so positions are only valid against this reference.
     */
    private List<Folder> folders;

    public FolderAdapter(FolderFragment folderFragment) {
        fragment = folderFragment;
        folders = MusicLibrary.getInstance().getFolders();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the row itself, hence
        // false.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
        final Folder folder = folders.get(position);
        holder.getFolderNameView().setText(folder.getName());
        // String.valueOf matters here, because an int given to setText is treated as a resource id
        // rather than shown as a number.
        holder.getSongNumberView().setText(String.valueOf(folder.getSongCount()));
        // Rebinding replaces the listener, so a recycled row never keeps the previous folder
        // captured in its closure.
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FolderAdapter.this.getFragment().openFolder(folder);
            }
        });
    }

    public final FolderFragment getFragment() {
        return fragment;
    }

    public static final class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView folderIconView;
        private TextView folderNameView;
        private CardView cardView;
        private TextView songNumberView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderNameView = (TextView) itemView.findViewById(R.id.folderName);
            songNumberView = (TextView) itemView.findViewById(R.id.songNumber);
            folderIconView = (ImageView) itemView.findViewById(R.id.icon_folder);
            cardView = (CardView) itemView.findViewById(R.id.folderCardView);
        }

        public final CardView getCardView() {

            return cardView;
        }

        public final TextView getFolderNameView() {

            return folderNameView;
        }

        public final TextView getSongNumberView() {

            return songNumberView;
        }
    }
}
