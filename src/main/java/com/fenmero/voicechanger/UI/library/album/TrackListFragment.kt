package com.fenmero.voicechanger.UI.library.album

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.library.LibraryActivity
import com.fenmero.voicechanger.UI.library.TrackAdapter
import com.fenmero.voicechanger.events.ScanFinishedEvent
import com.fenmero.voicechanger.events.ScanStartedEvent
import com.fenmero.voicechanger.media.provider.local.LocalMusicProvider
import kotlinx.android.synthetic.main.fragment_track.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrackListFragment : Fragment(){
    private var adapter: TrackAdapter? = null

    // Shows the progress wheel, the track list or the empty view depending on the provider's load state
    private fun updateEmptyState() {
        if (LocalMusicProvider.getInstance().state == 1) {
            progress.visibility = View.VISIBLE
            trackRecycleView.visibility = View.INVISIBLE
        } else if (LocalMusicProvider.getInstance().state == 2 && LocalMusicProvider.getInstance().getAlbums().size == 0) {
            progress.visibility = View.GONE
            trackRecycleView.visibility = View.INVISIBLE
            noSongLayout.visibility = View.VISIBLE
            // Returning here skips the shared line below, so the empty view stays visible. Both
            // other branches fall through and hide it.
            return
        } else {
            progress.visibility = View.GONE
            trackRecycleView.visibility = View.VISIBLE
        }

        noSongLayout.visibility = View.GONE
    }


    private fun setupTrackList() {
        // Without arguments there is no album to show, so the fragment backs out before building
        // the list.
        if (arguments == null) {
            activity?.onBackPressed()
            return
        }
        fastScroller.visibility = View.GONE
        fastScrollerSectionTitleIndicator.visibility = View.GONE
        updateEmptyState()
        // A missing "album" key yields an empty name.
        val albumName = arguments!!.getString("album", "")
        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        trackRecycleView.layoutManager = mLayoutManager
        trackRecycleView.setHasFixedSize(true)
        adapter = TrackAdapter(activity!! as LibraryActivity)
        trackRecycleView.adapter = adapter
        adapter?.setTracks(LocalMusicProvider.getInstance().getSongsByAlbum(albumName))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_track,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTrackList()
        // Registration is tied to the view's lifetime because every handler touches views.
        // Unregistering in onDestroyView keeps events from reaching a destroyed layout.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handlers run on the main thread because they change view visibility and adapter contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoaded(event: ScanFinishedEvent) {
        updateEmptyState()
        // Songs are fetched again once scanning finishes, because the list built at setup may
        // predate the scan.
        val albumName = arguments!!.getString("album", "")
        adapter?.setTracks(LocalMusicProvider.getInstance().getSongsByAlbum(albumName))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoading(event: ScanStartedEvent) {
        updateEmptyState()
    }
}
