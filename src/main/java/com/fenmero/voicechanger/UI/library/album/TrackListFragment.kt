/*
 * Shows the songs of one album as a vertical list and keeps it in step with the music library's
 * scan state. Once the view exists, setupTrackList picks the progress, list or empty view and
 * wires a TrackAdapter filled by loadSongs. Only after that does the fragment register on the
 * default EventBus, and it unregisters in onDestroyView. A scan start only refreshes the visible
 * state, while a scan finish also reloads the songs. Subclasses can override loadSongs to list
 * other songs.
 */
package com.fenmero.voicechanger.UI.library.album

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.library.LibraryActivity
import com.fenmero.voicechanger.UI.library.TrackAdapter
import com.fenmero.voicechanger.events.ScanFinishedEvent
import com.fenmero.voicechanger.events.ScanStartedEvent
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.media.sort.MusicLibrary
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class TrackListFragment : Fragment(){
    /**
     * Stays null until setupTrackList runs, so the event handlers' safe calls skip the reload
     * before then.
     */
    private var adapter: TrackAdapter? = null

    // The views of fragment_track, looked up in this fragment's view
    private val progress: View get() = view!!.findViewById(R.id.progress)
    /**
     * Each getter calls findViewById on every access, and view!! throws when no view exists, so
     * use them only between onViewCreated and onDestroyView.
     */
    private val trackRecycleView: RecyclerView get() = view!!.findViewById(R.id.trackRecycleView)
    private val noSongLayout: View get() = view!!.findViewById(R.id.noSongLayout)
    private val fastScroller: View get() = view!!.findViewById(R.id.fastScroller)
    private val fastScrollerSectionTitleIndicator: View get() = view!!.findViewById(R.id.fastScrollerSectionTitleIndicator)

    // The songs this list shows: the album named by the "album" argument (a missing key yields an empty name)
    protected open fun loadSongs(): ArrayList<Song> = MusicLibrary.getInstance().getSongsByAlbum(arguments!!.getString("album", ""))

    // Shows the progress wheel, the track list or the empty view depending on the provider's load state
    private fun updateEmptyState() {
        if (MusicLibrary.getInstance().state == 1) {
            progress.visibility = View.VISIBLE
            trackRecycleView.visibility = View.INVISIBLE
        } else if (MusicLibrary.getInstance().state == 2 && MusicLibrary.getInstance().getAlbums().size == 0) {
            progress.visibility = View.GONE
            trackRecycleView.visibility = View.INVISIBLE
            noSongLayout.visibility = View.VISIBLE
            // Returning here skips the final line, which would hide the empty view again.
            return
        } else {
            progress.visibility = View.GONE
            trackRecycleView.visibility = View.VISIBLE
        }

        noSongLayout.visibility = View.GONE
    }


    private fun setupTrackList() {
        // Without arguments, loadSongs would throw on arguments!!, so the fragment leaves the
        // screen instead.
        if (arguments == null) {
            activity?.onBackPressed()
            return
        }
        fastScroller.visibility = View.GONE
        fastScrollerSectionTitleIndicator.visibility = View.GONE
        updateEmptyState()
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        trackRecycleView.layoutManager = mLayoutManager
        trackRecycleView.setHasFixedSize(true)
        // This cast throws if the host activity is not a LibraryActivity.
        adapter = TrackAdapter(activity!! as LibraryActivity)
        trackRecycleView.adapter = adapter
        adapter?.setTracks(loadSongs())
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_track,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTrackList()
        // Registering after setup means any delivered event already finds the views and adapter in
        // place.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery keeps the view changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoaded(event: ScanFinishedEvent) {
        updateEmptyState()
        adapter?.setTracks(loadSongs())
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoading(event: ScanStartedEvent) {
        updateEmptyState()
    }
}
