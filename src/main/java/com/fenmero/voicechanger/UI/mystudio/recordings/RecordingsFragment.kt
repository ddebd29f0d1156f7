/*
 * Shows the tracks returned by MediaStoreReader.queryMyTracks in a RecyclerView driven by a
 * TrackAdapter, and handles select-all, back presses and the delete menu item that the hosting
 * MyStudioAcitivty forwards. setupRecycler runs in onViewCreated before EventBus registration, and
 * unregistration happens in onDestroyView. A confirmed delete removes the tracks through
 * MusicUtils and posts a ScanErrorEvent, and every subscribed list, this one included, answers it
 * by reloading from the media store.
 */
package com.fenmero.voicechanger.UI.mystudio.recordings

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmero.model.Playlist
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.mystudio.BaseStudioFragment
import com.fenmero.voicechanger.UI.mystudio.MediaStoreReader
import com.fenmero.voicechanger.UI.mystudio.MyStudioAcitivty
import com.fenmero.voicechanger.UI.mystudio.TrackAdapter
import com.fenmero.voicechanger.events.ScanErrorEvent
import com.fenmero.voicechanger.media.MusicUtils
import com.fenmero.voicechanger.media.model.Song
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecordingsFragment : BaseStudioFragment() {
    /**
     * Set in setupRecycler; before that, all methods except onSongDeleted skip their work or fall
     * back to the activity.
     */
    private var adapter: TrackAdapter? = null

    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.cancel()
        }
    }

    /**
     * Returns without a dialog when the fragment is detached; nothing is deleted until the user
     * confirms.
     */
    private fun confirmDelete(songs: ArrayList<Song>?) {
        val context = context ?: return
        AlertDialog.Builder(context)
                .setMessage(R.string.delete_message)
                .setTitle(R.string.confirm_delete)
                .setPositiveButton(R.string.ok) { di, i ->
                    val ids = songs!!.map { it.id.toString() }.toTypedArray()
                    // Each selected song contributes its id as a string; songs!! throws only if a
                    // null list reaches the confirm button.
                    MusicUtils.deleteTracks(this@RecordingsFragment.context, ids)
                    // Subscribers, this fragment included through onSongDeleted, react to the
                    // event by re-querying their track lists.
                    EventBus.getDefault().post(ScanErrorEvent())
                    // Select mode is left and the toolbar reset so the screen matches the reloaded
                    // list.
                    exitSelectMode()
                    (activity as MyStudioAcitivty).showNormalToolbar()
                }
                .setNegativeButton(R.string.cancel, CancelClickListener())
                .create().show()
    }

    private fun setupRecycler() {
        adapter = TrackAdapter(0,activity as MyStudioAcitivty)
        // view!! holds because this runs from onViewCreated, after onCreateView has returned the
        // inflated layout.
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).setHasFixedSize(true)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).adapter = adapter
        // Fills the list synchronously from the media store query.
        adapter!!.setTracks(MediaStoreReader.INSTANCE.queryMyTracks(activity!!))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recordings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // Comes after setupRecycler, so the adapter exists before any ScanErrorEvent can reach
        // onSongDeleted.
        EventBus.getDefault().register(this)
    }

    override fun onSelectAllChanged(selectAll: Boolean) {
        adapter?.selectAll(selectAll)
    }

    override fun exitSelectMode() {
        // No-op outside select mode; otherwise the mode is switched off and all rows redrawn to
        // drop their selection state.
        if (adapter?.isSelectMode() == true) {
            adapter?.setSelectModeWithReset(false)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun handleBackPressed() {
        if (adapter != null) {
            // In select mode the back press only exits that mode; outside it, or with no adapter,
            // the activity performs its normal back action.
            if (adapter!!.isSelectMode()) {
                adapter!!.setSelectModeWithReset(false)
                adapter!!.notifyDataSetChanged()
                (activity as MyStudioAcitivty).showNormalToolbar()
            } else {
                (activity as MyStudioAcitivty).callSuperOnBackPressed()
            }
        } else {
            (activity as MyStudioAcitivty).callSuperOnBackPressed()
        }
    }

    override fun handleMenuItem(itemId: Int): Boolean {
        if (adapter != null) {
            val tracks = adapter!!.getSelectedTracks()
            // Nothing selected, such as zero checked rows, yields false; otherwise true is
            // returned even when the id matches no branch.
            if (tracks.size == 0) {
                return false
            }
            when (itemId) {
                R.id.menu_delete -> this.confirmDelete(tracks)
            }
        }
        return true
    }

    override fun onDestroyView() {
        // Undoes the registration from onViewCreated so no event touches the adapter after the
        // view is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongChanged(event: Playlist) {
        // Redraws the current rows; the track list itself is left unchanged.
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongDeleted(event: ScanErrorEvent) {
        // Needs a non-null adapter and an attached activity; replaces the rows with a fresh query
        // result.
        adapter!!.setTracks(MediaStoreReader.INSTANCE.queryMyTracks(activity!!))
    }
}
