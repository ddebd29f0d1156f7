/*
 * Lists the tracks returned by MediaStoreReader.queryOtherTracks in a RecyclerView backed by a
 * TrackAdapter, and lets the hosting MyStudioAcitivty drive selection, back navigation and
 * deletion through the BaseStudioFragment overrides. The adapter is built in onViewCreated before
 * the fragment registers on the EventBus, and the fragment unregisters in onDestroyView. Deleting
 * posts a ScanErrorEvent, which every registered subscriber, this fragment included, answers by
 * re-querying the media store. Playlist events only redraw the current rows.
 */
package com.fenmero.voicechanger.UI.mystudio.effected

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

class EffectedListFragment : BaseStudioFragment() {
    /**
     * Null until setupRecycler runs from onViewCreated; every method except onSongDeleted either
     * uses safe calls or takes a no-adapter branch before then.
     */
    private var adapter: TrackAdapter? = null

    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            dialog.cancel()
        }
    }

    /**
     * Does nothing when the fragment has no context; otherwise deletion waits for the positive
     * button, and the negative button only cancels the dialog.
     */
    private fun confirmDelete(songs: ArrayList<Song>?) {
        val context = context ?: return
        AlertDialog.Builder(context)
                .setMessage(R.string.delete_message)
                .setTitle(R.string.confirm_delete)
                .setPositiveButton(R.string.ok) { di, i ->
                    val ids = songs!!.map { it.id.toString() }.toTypedArray()
                    // One string id is passed per selected song; songs is asserted non-null, so a
                    // null list throws only once OK is pressed.
                    MusicUtils.deleteTracks(this@EffectedListFragment.context, ids)
                    // Every registered list, this one included through onSongDeleted, reloads its
                    // tracks from the media store when this event arrives.
                    EventBus.getDefault().post(ScanErrorEvent())
                    // Leaving select mode and restoring the normal toolbar together return the
                    // screen to browsing after the delete.
                    exitSelectMode()
                    (activity as MyStudioAcitivty).showNormalToolbar()
                }
                .setNegativeButton(R.string.cancel, CancelClickListener())
                .create().show()
    }

    private fun setupRecycler() {
        adapter = TrackAdapter(1,activity as MyStudioAcitivty)
        // view!! requires the fragment view to exist, which holds because this is only called from
        // onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).setHasFixedSize(true)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.trackRecycleView).adapter = adapter
        // The initial rows come straight from the media store query, run on the calling thread.
        adapter!!.setTracks(MediaStoreReader.INSTANCE.queryOtherTracks(activity!!))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_effected_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        // Registering after setupRecycler means onSongDeleted, which dereferences adapter with !!,
        // cannot run before the adapter exists.
        EventBus.getDefault().register(this)
    }


    override fun onSelectAllChanged(selectAll: Boolean) {
        adapter?.selectAll(selectAll)
    }

    override fun exitSelectMode() {
        // Only acts while selecting: select mode is turned off, then every row is redrawn so the
        // selection marks go away.
        if (adapter?.isSelectMode() == true) {
            adapter?.setSelectModeWithReset(false)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun handleBackPressed() {
        if (adapter != null) {
            // A back press in select mode is consumed to leave that mode and restore the toolbar;
            // otherwise the activity's default back handling runs.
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
            // With zero selected tracks the item is reported as not handled; any other case,
            // including a missing adapter or an unrecognised id, returns true.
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
        // Pairs with registration in onViewCreated, so events stop reaching the fragment once its
        // view is gone; a recreated view registers again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongChanged(event: Playlist) {
        // A Playlist event redraws the existing rows without re-querying tracks.
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSongDeleted(event: ScanErrorEvent) {
        // Requires both the adapter and an attached activity; the whole track list is replaced
        // with a fresh query.
        adapter!!.setTracks(MediaStoreReader.INSTANCE.queryOtherTracks(activity!!))
    }

    override fun onStop() {
        super.onStop()
    }
}
