package com.fenmero.voicechanger.UI.library.folder;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.TabFragment;
import com.fenmero.voicechanger.events.ScanFinishedEvent;
import com.fenmero.voicechanger.events.ScanStartedEvent;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.sort.MusicLibrary;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Folders tab. It shows a progress wheel, the folder list or an empty placeholder, following the
 * local provider's state, and refreshes on scan events.
 */
public final class FolderFragment extends TabFragment {
    private FolderAdapter adapter;
    private HashMap viewCache2;

    private final void setupRecyclerView() {
        // Visibility is settled before the adapter is attached.
        updateViewState();
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context) getActivity(), 1, false);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setLayoutManager((RecyclerView.LayoutManager) linearLayoutManager);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setHasFixedSize(true);
        adapter = new FolderAdapter(this);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setAdapter((RecyclerView.Adapter) adapter);
    }

    /**
     * Exactly one of wheel, list and placeholder ends up visible. State 1 shows the wheel with the
     * list hidden. State 2 with an empty album list shows only the placeholder. Any other case
     * shows the list.
     */
    private final void updateViewState() {
        MusicLibrary localMusicProvider = MusicLibrary.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(localMusicProvider, "MusicLibrary.getInstance()");
        if (localMusicProvider.getState() == 1) {
            ProgressWheel progressWheel = (ProgressWheel) getViewById(R.id.progress);
            Intrinsics.checkExpressionValueIsNotNull(progressWheel, "progress");
            progressWheel.setVisibility(0);
            RecyclerView recyclerView = (RecyclerView) getViewById(R.id.folderRecycleView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "folderRecycleView");
            // INVISIBLE (4) keeps the list's space in the layout, unlike GONE (8).
            recyclerView.setVisibility(4);
        } else {
            MusicLibrary localMusicProvider2 = MusicLibrary.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(localMusicProvider2, "MusicLibrary.getInstance()");
            if (localMusicProvider2.getState() == 2) {
                MusicLibrary localMusicProvider3 = MusicLibrary.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(localMusicProvider3, "MusicLibrary.getInstance()");
                if (localMusicProvider3.getAlbums().size() == 0) {
                    ProgressWheel progressWheel2 = (ProgressWheel) getViewById(R.id.progress);
                    Intrinsics.checkExpressionValueIsNotNull(progressWheel2, "progress");
                    progressWheel2.setVisibility(8);
                    RecyclerView recyclerView2 = (RecyclerView) getViewById(R.id.folderRecycleView);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "folderRecycleView");
                    recyclerView2.setVisibility(4);
                    RelativeLayout relativeLayout = (RelativeLayout) getViewById(R.id.noFolderLayout);
                    Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "noFolderLayout");
                    relativeLayout.setVisibility(0);
                    // Returning here skips the final step that hides the placeholder.
                    return;
                }
            }
            ProgressWheel progressWheel3 = (ProgressWheel) getViewById(R.id.progress);
            Intrinsics.checkExpressionValueIsNotNull(progressWheel3, "progress");
            progressWheel3.setVisibility(8);
            RecyclerView recyclerView3 = (RecyclerView) getViewById(R.id.folderRecycleView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView3, "folderRecycleView");
            recyclerView3.setVisibility(0);
        }
        // Reached on every path except the empty case above.
        RelativeLayout relativeLayout2 = (RelativeLayout) getViewById(R.id.noFolderLayout);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout2, "noFolderLayout");
        relativeLayout2.setVisibility(8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Registration happens only after the adapter exists. The handlers still null-check it
        // because g() clears it.
        EventBus.getDefault().register(this);
    }

    public final void openFolder(Folder folder) {
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        // Mode and title change before the detail fragment is shown, so the activity title matches
        // the opened folder.
        setMode(1);
        String name = folder.getName();
        Intrinsics.checkExpressionValueIsNotNull(name, "folder.name");
        setTitle(name);
        getLibraryActivity().updateTitle(getTitle());
        FolderDetailFragment folderDetailFragment = new FolderDetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment gets the folder path, not its display name, under the key "folder".
        bundle.putString("folder", folder.getPath());
        folderDetailFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.content, (Fragment) folderDetailFragment).addToBackStack((String) null).commit();
    }

    @Override
    public void clearViewCache() {
        if (viewCache2 != null) {
            viewCache2.clear();
        }
    }

    @Override
    public View getViewById(int viewId) {
        // Created lazily because clearViewCache can run before any lookup.
        if (viewCache2 == null) {
            viewCache2 = new HashMap<>();
        }
        View view = (View) viewCache2.get(viewId);
        if (view == null) {
            View rootView = getView();
            // With no root view nothing is cached, so a later call retries.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            // A null result is stored too. The null check above treats it as a miss, so the lookup
            // repeats next time.
            viewCache2.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the adapter is null and the view cache is empty. Scan handlers rely on the
        // null check from here on.
        adapter = (FolderAdapter) null;
        EventBus.getDefault().unregister(this);
        clearViewCache();
    }

    /**
     * Runs on the main thread because it changes view visibility and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoaded(ScanFinishedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        updateViewState();
        // Copied to a local so the check and the call see the same reference.
        FolderAdapter folderAdapter = adapter;
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoading(ScanStartedEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        updateViewState();
    }
}
