/*
 * Shows a vertical list backed by OtherAdapter and switches between a progress wheel, the list and
 * an empty-library layout based on the MusicLibrary singleton's scan state. onViewCreated builds
 * the list first and only then registers on the default EventBus. Scan start and scan finish
 * events re-run the same visibility logic on the main thread, and the finish event also refreshes
 * the adapter. onDestroyView drops the adapter and unregisters, so the handlers only touch views
 * while they exist.
 */
package com.fenmero.voicechanger.UI.library.other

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

class OtherFragment : TabFragment() {
    /**
     * Nullable so it can be released in onDestroyView; the finish handler skips the refresh while
     * it is null.
     */
    private var adapter: OtherAdapter? = null

    private fun setupRecyclerView() {
        // Visibility is set before the adapter exists, and it reads view!!, so this has to run
        // from onViewCreated or later, never from onCreateView.
        updateViewState()
        val layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.otherRecycleView).layoutManager =
            layoutManager
        view!!.findViewById<RecyclerView>(R.id.otherRecycleView)
            .setHasFixedSize(true)
        // The cast throws if the host activity is not a LibraryActivity.
        adapter = OtherAdapter(activity!! as LibraryActivity)
        view!!.findViewById<RecyclerView>(R.id.otherRecycleView).adapter = adapter

    }

    // Provider state 1 means the scan is still running, 2 means it has finished
    private fun updateViewState() {
        // For example, state 2 with three albums falls to the last branch and shows the list, and
        // state 1 also reaches the bottom line, which hides the empty layout.
        if (MusicLibrary.getInstance().state == 1) {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.otherRecycleView).visibility =
                View.INVISIBLE
        } else if (MusicLibrary.getInstance().state == 2 && MusicLibrary.getInstance().albums.size == 0) {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.GONE
            view!!.findViewById<RecyclerView>(R.id.otherRecycleView).visibility =
                View.INVISIBLE
            view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
                View.VISIBLE
            // Returning early keeps the empty layout visible instead of letting the last line hide
            // it.
            return
        } else {
            view!!.findViewById<ProgressWheel>(R.id.progress).visibility =
                View.GONE
            view!!.findViewById<RecyclerView>(R.id.otherRecycleView).visibility =
                View.VISIBLE
        }
        view!!.findViewById<RelativeLayout>(R.id.noSongLayout).visibility =
            View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_other, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Registering after setup means no event can reach the handlers before the views and
        // adapter are configured.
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
        // The rows are re-read only on finish; during a scan the old rows stay in the adapter
        // behind the progress wheel.
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongLoading(event: ScanStartedEvent) {
        updateViewState()
    }
}
