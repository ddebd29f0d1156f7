/*
 * Lists songs through TrackAdapter with a vertical fast scroller and a section indicator, and
 * switches between a progress wheel, the list and an empty-library layout based on the
 * MusicLibrary singleton's scan state. onViewCreated wires the list and scroller first, then
 * registers on the default EventBus. A scan start event hides the scroller, and a scan finish
 * event refreshes the adapter and reapplies the scroller and empty-layout rules by item count.
 * onDestroyView clears the adapter and unregisters, so the handlers act only while the view
 * exists.
 */
package com.fenmero.voicechanger.UI.library.track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.library.LibraryActivity
import com.fenmero.voicechanger.UI.library.TabFragment
import com.fenmero.voicechanger.events.ScanFinishedEvent
import com.fenmero.voicechanger.events.ScanStartedEvent
import com.fenmero.voicechanger.media.sort.MusicLibrary
import com.pnikosis.materialishprogress.ProgressWheel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller

class TrackFragment : TabFragment() {
    /**
     * Cleared in onDestroyView; while it is null, the finish handler does only the state update.
     */
    private var adapter: TrackAdapter? = null

    private fun setupRecyclerView() {
        updateViewState()
        val layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).layoutManager =
            layoutManager
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView)
            .setHasFixedSize(true)
        adapter = TrackAdapter(activity!! as LibraryActivity)
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).adapter = adapter
        // The scroller is bound to the list and given the section title view, and its scroll
        // listener is added to the list so that list scrolls are reported to the scroller.
        view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).setRecyclerView(
            view!!.findViewById<RecyclerView>(R.id.trackRecycleView))
        view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
            View.VISIBLE
        view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).setSectionIndicator(
            view!!.findViewById<SongGroupSectionIndicator>(R.id.fastScrollerSectionTitleIndicator))
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView)
            .addOnScrollListener(view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).getOnScrollListener())


        // The count is checked after updateViewState, so a count of zero re-shows the empty layout
        // even if the state check hid it. For example, 0 items shows the empty layout and hides
        // the scroller, 5 items only hide the scroller, and 25 items keep it visible.
        adapter!!.itemCount.let {
            if (it == 0) {
                view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
                    View.VISIBLE
                view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
                    View.GONE
            }
            if (it < 10) {
                view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
                    View.GONE

            }
        }
    }

    // Provider state 1 means the scan is still running, 2 means it has finished
    private fun updateViewState() {
        // For example, state 2 with albums present falls to the last branch and shows the list,
        // and state 1 also reaches the bottom line, which hides the empty layout.
        if (MusicLibrary.getInstance().state == 1) {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.trackRecycleView).visibility =
                View.INVISIBLE
        } else if (MusicLibrary.getInstance().state == 2 && MusicLibrary.getInstance().albums.size == 0) {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.GONE
            view!!.findViewById<RecyclerView>(R.id.trackRecycleView).visibility =
                View.INVISIBLE
            view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
                View.VISIBLE
            // Returning early leaves the empty layout visible.
            return
        } else {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.GONE
            view!!.findViewById<RecyclerView>(R.id.trackRecycleView).visibility =
                View.VISIBLE
        }
        view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
            View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_track, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Registered after setup so no event reaches the handlers before the adapter and scroller
        // are wired.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        // Unregistered with the view, because view!! in the handlers would throw once the
        // view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoaded(event: ScanFinishedEvent) {
        updateViewState()
        // Order matters here: updateViewState may hide the empty layout and the scroller is first
        // reset to visible, then the checks below reapply the same zero and under-10 rules as
        // setup.
        adapter?.let {
            it.notifyDataSetChanged()
            view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
                View.VISIBLE
            if (it.itemCount == 0) {
                view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
                    View.VISIBLE
                view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
                    View.GONE
            }
            if (it.itemCount < 10) {
                view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
                    View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoading(event: ScanStartedEvent) {
        updateViewState()
        // The scroller is hidden while a scan runs; the finish handler shows it again from 10 songs.
        view!!.findViewById<VerticalRecyclerViewFastScroller>(R.id.fastScroller).visibility =
            View.GONE
    }
}
