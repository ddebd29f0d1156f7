/*
 * Shows the library's folder tab. After its view is created it builds a vertical list backed by
 * FolderAdapter and subscribes to scan events on the EventBus. As the MusicLibrary state changes,
 * it switches between a progress indicator, the list and an empty-state layout. Tapping a folder
 * swaps a FolderDetailFragment into the child container, passing the folder path as an argument.
 * View lookups go through a per-fragment cache, which is cleared together with the adapter and the
 * subscription when the view is destroyed.
 */
package com.fenmero.voicechanger.UI.library.folder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.library.TabFragment;
import com.fenmero.voicechanger.events.ScanFinishedEvent;
import com.fenmero.voicechanger.events.ScanStartedEvent;
import com.fenmero.voicechanger.media.model.Folder;
import com.fenmero.voicechanger.media.sort.MusicLibrary;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FolderFragment extends TabFragment {
    private FolderAdapter adapter;
    private HashMap<Integer, View> viewCache;

    private final void setupRecyclerView() {
        // Visibility comes from the library state at setup time; later changes reach the view
        // through the scan event handlers below.
        updateViewState();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setHasFixedSize(true);
        adapter = new FolderAdapter(this);
        ((RecyclerView) getViewById(R.id.folderRecycleView)).setAdapter(adapter);
    }

    private final void updateViewState() {
        // State 1 shows only the progress indicator. State 2 with an empty album list shows only
        // the empty layout. Any other case shows the list, and every path leaves all three views
        // explicitly set.
        if (MusicLibrary.getInstance().getState() == 1) {
            getViewById(R.id.progress).setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout, unlike GONE.
            getViewById(R.id.folderRecycleView).setVisibility(View.INVISIBLE);
        } else {
            if (MusicLibrary.getInstance().getState() == 2) {
                if (MusicLibrary.getInstance().getAlbums().size() == 0) {
                    getViewById(R.id.progress).setVisibility(View.GONE);
                    getViewById(R.id.folderRecycleView).setVisibility(View.INVISIBLE);
                    getViewById(R.id.noFolderLayout).setVisibility(View.VISIBLE);
                    // The early return skips the shared line below, which would otherwise hide the
                    // empty layout again.
                    return;
                }
            }
            getViewById(R.id.progress).setVisibility(View.GONE);
            getViewById(R.id.folderRecycleView).setVisibility(View.VISIBLE);
        }
        getViewById(R.id.noFolderLayout).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        // Registration happens only after the adapter exists. The handlers still null-check it
        // because onDestroyView() clears it.
        EventBus.getDefault().register(this);
    }

    public final void openFolder(Folder folder) {
        // The title is stored before updateTitle reads it back through getTitle, so the activity
        // shows the tapped folder's name.
        setMode(1);
        setTitle(folder.getName());
        getLibraryActivity().updateTitle(getTitle());
        FolderDetailFragment folderDetailFragment = new FolderDetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment receives only the path string under the "folder" key, not the Folder
        // object.
        bundle.putString("folder", folder.getPath());
        folderDetailFragment.setArguments(bundle);
        // Adding the transaction to the child back stack means popping it removes the detail
        // fragment again.
        getChildFragmentManager().beginTransaction().replace(R.id.content, folderDetailFragment).addToBackStack(null).commit();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View getViewById(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A miss, including a cached null, falls through to findViewById. With no root view, null
        // is returned without being cached, so a later call can still succeed.
        View view = viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        EventBus.getDefault().unregister(this);
        // The cached views belong to the destroyed hierarchy, so clearing them stops a recreated
        // view from getting stale references.
        clearViewCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoaded(ScanFinishedEvent event) {
        updateViewState();
        // The adapter keeps its constructor-time list, so this notify redraws against that same
        // list reference.
        FolderAdapter folderAdapter = adapter;
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSongLoading(ScanStartedEvent event) {
        // Only visibility changes when a scan starts; the list contents are left as they are.
        updateViewState();
    }
}
