/*
 * Keeps the album grid in step with MusicLibrary's scan through EventBus. The fragment registers
 * at the end of onViewCreated and unregisters in onDestroyView, so scan events reach it only while
 * its views exist. A scan start only switches the visible parts. A scan finish switches them and
 * also rebinds the grid. openAlbum sets mode and title first, then pushes a TrackListFragment onto
 * the child back stack with the album's name as its "album" argument.
 */
package com.fenmero.voicechanger.UI.library.album

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.library.TabFragment
import com.fenmero.voicechanger.events.ScanFinishedEvent
import com.fenmero.voicechanger.events.ScanStartedEvent
import com.fenmero.voicechanger.media.model.Album
import com.fenmero.voicechanger.media.sort.MusicLibrary
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Albums tab: a grid of MusicLibrary's albums. Tapping one opens its songs in the tab's content
 * container, as the folders tab does with a folder.
 */
class AlbumFragment : TabFragment() {
    /**
     * Set in onViewCreated and cleared in onDestroyView; onSongLoaded reaches it through ?. so a
     * null adapter just skips the rebind.
     */
    private var adapter: AlbumAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_album, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before registering on the bus, so a scan that finished or started before this view
        // existed is already shown; events only report later changes.
        updateViewState()
        val recyclerView = getViewById(R.id.albumRecycleView) as RecyclerView
        // Two columns.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.setHasFixedSize(true)
        adapter = AlbumAdapter(this)
        recyclerView.adapter = adapter
        // Registered last, after the adapter is set, so a finished event never finds the grid
        // without its adapter.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        EventBus.getDefault().unregister(this)
    }

    // The wheel while loading, the placeholder after a load that found no albums, otherwise the grid
    private fun updateViewState() {
        // State 1 shows the wheel and hides the grid. State 2 with zero albums shows the
        // placeholder. State 2 with, say, 5 albums shows only the grid, as does any other state
        // value.
        val state = MusicLibrary.getInstance().state
        val empty = state == 2 && MusicLibrary.getInstance().albums.size == 0
        getViewById(R.id.progress)!!.visibility = if (state == 1) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the grid's place in the layout while it is hidden.
        getViewById(R.id.albumRecycleView)!!.visibility = if (state == 1 || empty) View.INVISIBLE else View.VISIBLE
        getViewById(R.id.noAlbumLayout)!!.visibility = if (empty) View.VISIBLE else View.GONE
    }

    fun openAlbum(album: Album) {
        // Mode and title change first, so Back and the activity title follow the opened album.
        mode = 1
        title = album.name
        getLibraryActivity().updateTitle(title)
        val trackListFragment = TrackListFragment()
        val bundle = Bundle()
        // The track list gets the album's name, not an id, under the key "album".
        bundle.putString("album", album.name)
        trackListFragment.arguments = bundle
        // On the child manager, so the list replaces content inside this tab; addToBackStack lets
        // Back pop it and show the grid again.
        childFragmentManager.beginTransaction().replace(R.id.content, trackListFragment).addToBackStack(null).commit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoaded(event: ScanFinishedEvent) {
        updateViewState()
        // Rebinds every cell, since a finished scan can change the whole album list.
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoading(event: ScanStartedEvent) {
        // A starting scan changes only visibility; the cells keep their old data until the scan
        // finishes.
        updateViewState()
    }
}
