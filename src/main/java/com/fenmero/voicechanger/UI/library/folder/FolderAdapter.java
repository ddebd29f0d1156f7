package com.fenmero.voicechanger.UI.library.folder;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.List;

/**
 * List of folders from the local provider. A tap on a card asks the owning fragment to open that
 * folder.
 */
public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private final FolderFragment fragment;
    private List<Folder> folders;

    public FolderAdapter(FolderFragment folderFragment) {
        Intrinsics.checkParameterIsNotNull(folderFragment, "folderFragment");
        fragment = folderFragment;
        MusicLibrary localMusicProvider = MusicLibrary.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(localMusicProvider, "MusicLibrary.getInstance()");
        // Folders are fetched only in this constructor. Nothing here reloads them, so positions
        // and count come from this list alone.
        folders = localMusicProvider.getFolders();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The parent is passed for its layout params, but attachToRoot stays false because
        // RecyclerView attaches item views itself.
        View view = LayoutInflater.from((Context) fragment.getActivity()).inflate(R.layout.item_folder, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(fold\u2026em_folder, parent, false)");
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int i) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        final Folder folder = folders.get(i);
        holder.getFolderNameView().setText((CharSequence) folder.getName());
        // The count is rendered as plain digits, e.g. 7 songs shows "7".
        holder.getSongNumberView().setText((CharSequence) String.valueOf(folder.getSongCount()));
        // Each bind installs a fresh listener over the old one. A recycled holder then opens the
        // folder bound at its current position, not a stale one.
        holder.getCardView().setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FolderAdapter.this.getFragment().openFolder(folder);
            }
        });
    }

    public final FolderFragment getFragment() {
        return fragment;
    }

    /**
     * Holds the card's child views, found once when the holder is created.
     */
    public static final class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView folderIconView;
        private TextView folderNameView;
        private CardView cardView;
        private TextView songNumberView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.folderName);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.folderName)");
            folderNameView = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.songNumber);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.songNumber)");
            songNumberView = (TextView) findViewById2;
            // The icon is looked up but not changed during binding.
            View findViewById3 = itemView.findViewById(R.id.icon_folder);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.id.icon_folder)");
            folderIconView = (ImageView) findViewById3;
            View findViewById4 = itemView.findViewById(R.id.folderCardView);
            Intrinsics.checkExpressionValueIsNotNull(findViewById4, "itemView.findViewById(R.id.folderCardView)");
            cardView = (CardView) findViewById4;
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
