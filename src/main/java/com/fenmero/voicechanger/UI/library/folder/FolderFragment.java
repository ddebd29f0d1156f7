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

import app.util.arrays.e;

import com.fenmero.voicechanger.AppIds;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.TabFragment;
import com.fenmero.voicechanger.events.ScanFinishedEvent;
import com.fenmero.voicechanger.events.ScanStartedEvent;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.provider.local.LocalMusicProvider;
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context) m(), 1, false);
        ((RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView)).setLayoutManager((RecyclerView.LayoutManager) linearLayoutManager);
        ((RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView)).setHasFixedSize(true);
        adapter = new FolderAdapter(this);
        ((RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView)).setAdapter((RecyclerView.Adapter) adapter);
    }

    /**
     * Exactly one of wheel, list and placeholder ends up visible. State 1 shows the wheel with the
     * list hidden. State 2 with an empty album list shows only the placeholder. Any other case
     * shows the list.
     */
    private final void updateViewState() {
        LocalMusicProvider localMusicProvider = LocalMusicProvider.getInstance();
        e.a(localMusicProvider, "LocalMusicProvider.getInstance()");
        if (localMusicProvider.getState() == 1) {
            ProgressWheel progressWheel = (ProgressWheel) getViewById(AppIds.ViewIds.progress);
            e.a(progressWheel, "progress");
            progressWheel.setVisibility(0);
            RecyclerView recyclerView = (RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView);
            e.a(recyclerView, "folderRecycleView");
            // INVISIBLE (4) keeps the list's space in the layout, unlike GONE (8).
            recyclerView.setVisibility(4);
        } else {
            LocalMusicProvider localMusicProvider2 = LocalMusicProvider.getInstance();
            e.a(localMusicProvider2, "LocalMusicProvider.getInstance()");
            if (localMusicProvider2.getState() == 2) {
                LocalMusicProvider localMusicProvider3 = LocalMusicProvider.getInstance();
                e.a(localMusicProvider3, "LocalMusicProvider.getInstance()");
                if (localMusicProvider3.getAlbums().size() == 0) {
                    ProgressWheel progressWheel2 = (ProgressWheel) getViewById(AppIds.ViewIds.progress);
                    e.a(progressWheel2, "progress");
                    progressWheel2.setVisibility(8);
                    RecyclerView recyclerView2 = (RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView);
                    e.a(recyclerView2, "folderRecycleView");
                    recyclerView2.setVisibility(4);
                    RelativeLayout relativeLayout = (RelativeLayout) getViewById(AppIds.ViewIds.noFolderLayout);
                    e.a(relativeLayout, "noFolderLayout");
                    relativeLayout.setVisibility(0);
                    // Returning here skips the final step that hides the placeholder.
                    return;
                }
            }
            ProgressWheel progressWheel3 = (ProgressWheel) getViewById(AppIds.ViewIds.progress);
            e.a(progressWheel3, "progress");
            progressWheel3.setVisibility(8);
            RecyclerView recyclerView3 = (RecyclerView) getViewById(AppIds.ViewIds.folderRecycleView);
            e.a(recyclerView3, "folderRecycleView");
            recyclerView3.setVisibility(0);
        }
        // Reached on every path except the empty case above.
        RelativeLayout relativeLayout2 = (RelativeLayout) getViewById(AppIds.ViewIds.noFolderLayout);
        e.a(relativeLayout2, "noFolderLayout");
        relativeLayout2.setVisibility(8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e.b(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        e.b(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Registration happens only after the adapter exists. The handlers still null-check it
        // because g() clears it.
        EventBus.a().a(this);
    }

    public final void openFolder(Folder folder) {
        e.b(folder, "folder");
        // Mode and title change before the detail fragment is shown, so the activity title matches
        // the opened folder.
        setMode(1);
        String name = folder.getName();
        e.a(name, "folder.name");
        setTitle(name);
        getLibraryActivity().updateTitle(getTitle());
        FolderDetailFragment folderDetailFragment = new FolderDetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment gets the folder path, not its display name, under the key "folder".
        bundle.putString("folder", folder.getPath());
        folderDetailFragment.g(bundle);
        p().a().a(R.id.content, (Fragment) folderDetailFragment).a((String) null).c();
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
            View rootView = u();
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
    public void g() {
        super.g();
        // After this the adapter is null and the view cache is empty. Scan handlers rely on the
        // null check from here on.
        adapter = (FolderAdapter) null;
        EventBus.a().b(this);
        clearViewCache();
    }

    /**
     * Runs on the main thread because it changes view visibility and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoaded(ScanFinishedEvent event) {
        e.b(event, "event");
        updateViewState();
        // Copied to a local so the check and the call see the same reference.
        FolderAdapter folderAdapter = adapter;
        if (folderAdapter != null) {
            folderAdapter.c();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoading(ScanStartedEvent event) {
        e.b(event, "event");
        updateViewState();
    }
}
