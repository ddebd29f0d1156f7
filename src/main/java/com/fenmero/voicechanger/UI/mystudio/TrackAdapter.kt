/*
 * Shows the studio's list of Song rows in a RecyclerView, with one of two item layouts picked by
 * the constructor's type, and sends each row tap either to playback or to selection toggling. Each
 * Song holds its own isSelected flag, while the adapter keeps a running selectedCount and reports
 * it to the owning activity through updateSelection or updateSelectedCount. A long press turns on
 * select mode and rebinds every row so the checkboxes appear; setSelectModeWithReset(false) clears
 * all flags. Each row's popup menu dispatches delete, effect, rename, ringtone and share actions,
 * and rename moves the file on disk before updating its metadata. The tint lists for the
 * now-playing icon live in the companion object and are built when the first adapter is
 * constructed.
 */
package com.fenmero.voicechanger.UI.mystudio

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import com.fenmero.playback.PlaybackQueue
import com.fenmero.util.ToastUtils
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.record.MediaStoreHelper
import com.fenmero.voicechanger.events.ScanErrorEvent
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.util.DialogUtils
import com.fenmero.voicechanger.util.MusicUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * type 0 inflates item_record_studio and any other value inflates item_track_studio; activity
 * receives playback, effect and selection callbacks.
 */
class TrackAdapter(private val type: Int, private val activity: MyStudioAcitivty) : RecyclerView.Adapter<TrackAdapter.TrackViewHolder>() {

    /**
     * Holds the adapter's own list, whose contents setTracks replaces in place; getTracks hands
     * out this same instance.
     */
    private val tracks: ArrayList<Song>
    /**
     * When true, row taps toggle selection and the bind step shows checkboxes in place of the more
     * button.
     */
    private var selectMode = false
    /**
     * A running counter moved by plus or minus one on taps; it is recounted only by a long press
     * and set outright by selectAll or setSelectedCount.
     */
    private var selectedCount = 0

    init {
        this.tracks = ArrayList()

        // The tints are shared by all instances, so only the first adapter builds them, from its
        // own activity's resources.
        if (inactiveTint == null || activeTint == null) {
            initTints(activity)
        }
    }

    /**
     * Song objects are shared with the caller, so isSelected flags changed here are seen there
     * too; selectedCount is left as it was.
     */
    fun setTracks(tracks: ArrayList<Song>) {
        this.tracks.clear()
        this.tracks.addAll(tracks)
        notifyDataSetChanged()
    }

    /**
     * Only flips the flag, with no rebind and no flag clearing, so the caller must refresh the
     * rows itself.
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }

    /**
     * Turning select mode off clears every flag; neither branch resets selectedCount or rebinds
     * the rows.
     */
    fun setSelectModeWithReset(selectMode: Boolean) {
        this.selectMode = selectMode

        if (!selectMode) {
            for (track in tracks) {
                track.isSelected = false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        // Both layouts must contain every id that TrackViewHolder looks up, or findViewById
        // returns null at bind.
        if (type == 0) {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.item_record_studio, parent, false)
            return TrackViewHolder(itemView)
        }
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_track_studio, parent, false)
        return TrackViewHolder(itemView)

    }


    /**
     * Shows a menu with various functions like delete, share, use as ringtone.
     */
    fun showTrackMenu(view: View, position: Int, track: Song) {
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.menuInflater.inflate(R.menu.studio_track_menu, popupMenu.menu)
        // Each handled item returns true; ids not listed in the when fall through to the toast
        // below.
        popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_delete -> {
                    showDeleteDialog(track)
                    return@OnMenuItemClickListener true
                }
                R.id.menu_effect -> {
                    activity.openEffect(track)
                    return@OnMenuItemClickListener true
                }
                R.id.menu_rename -> {
                    showRenameDialog(track)
                    return@OnMenuItemClickListener true
                }
                R.id.menu_set_ringstone -> {
                    // On API 23 and up, setting a ringtone needs the write-settings grant; without
                    // it the system settings screen for this package opens and the ringtone is not
                    // set, so the user has to pick the item again.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!Settings.System.canWrite(activity)) {
                            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            intent.data = Uri.parse("package:" + activity.packageName)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // If no activity can handle the intent, the failure is dropped and the
                            // menu still reports the click as handled.
                            try {
                                activity.startActivity(intent)
                            } catch (e: Exception) {

                            }

                            return@OnMenuItemClickListener true
                        }
                    }
                    MusicUtils.INSTANCE.setAsRingtone(activity, track)
                    return@OnMenuItemClickListener true
                }
                R.id.menu_share -> {
                    MusicUtils.INSTANCE.shareTrack(activity, track)
                    return@OnMenuItemClickListener true
                }
            }
            // Reached only for menu ids that no branch above matched.
            Toast.makeText(activity, "We will update this function soon", Toast.LENGTH_LONG).show()
            true
        })

        popupMenu.show()
    }

    /**
     * Shows a dialog that can confirm deleting a file.
     */
    private fun showDeleteDialog(track: Song) {
        // The delete runs only from the confirm button; the adapter removes no row itself, so the
        // list changes only through whatever handles the posted ScanErrorEvent.
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.confirm_delete), activity.getString(R.string.delete_message), DialogInterface.OnClickListener {
            dialog, which ->
            MusicUtils.INSTANCE.deleteTrack(activity, track.id)
            EventBus.getDefault().post(ScanErrorEvent())
        })

    }

    /**
     * Shows a dialog for renaming the file of a track.
     */
    private fun showRenameDialog(track: Song) {
        // Parent for dialog_edit_track, inflated into it once the dialog exists.
        val dialogRoot = FrameLayout(activity)
        dialogRoot.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val alertDialog = AlertDialog.Builder(activity)
                .setView(dialogRoot)
                .setTitle("rename")
                .setPositiveButton(R.string.ok, NoOpClickListener)
                .setNegativeButton(R.string.cancel, CancelClickListener)
                .create()

        val inflater = alertDialog.layoutInflater
        // Inflating with a root attaches the layout and returns that root, so findViewById
        // searches the newly added edit text.
        val layout = inflater.inflate(R.layout.dialog_edit_track, dialogRoot).findViewById<EditText>(R.id.trackEditText)

        layout.setText(track.title)


        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()


        // set after show() so the dialog can stay open when the new name is rejected
        val okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        okButton.setOnClickListener {
            val newName = layout.text.toString()

            // An unchanged name skips everything and simply closes the dialog below.
            if (newName != track.title) {

                // An empty name shows a toast and closes the dialog, so nothing is renamed.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.instance.showResourceShort(activity, R.string.please_enter_file_name)
                    alertDialog.cancel()
                    return@setOnClickListener
                }

                val oldFilePath: String
                oldFilePath = track.path

                val slashIndex: Int

                slashIndex = oldFilePath.lastIndexOf("/")

                // A path with no slash returns early, leaving the dialog open with nothing
                // changed.
                if (slashIndex == -1)
                    return@setOnClickListener


                // Keeps the trailing slash: "/sdcard/Rec/a.mp3" has its last slash at index 11,
                // giving "/sdcard/Rec/", so the new name "b" becomes "/sdcard/Rec/b.mp3".
                val dirPath = oldFilePath.substring(0, slashIndex + 1)


                // The extension is always .mp3, whatever the old file had.
                val newFilePath = "$dirPath$newName.mp3"
                val newFile = File(newFilePath)

                // An existing target keeps the dialog open so the user can type another name.
                if (newFile.exists()) {
                    ToastUtils.instance.showResourceShort(activity, R.string.file_name_is_already_exists)
                    return@setOnClickListener
                }

                val oldFile = File(track.path)

                // File.renameTo reports failure by returning false rather than throwing; on
                // success the Song is changed in place before MediaStore is updated and all rows
                // are rebound.
                if (oldFile.renameTo(newFile)) {

                    track.title = newName
                    track.path = newFilePath
                    MediaStoreHelper.updateTrackMetadata(activity, track)

                    ToastUtils.instance.showResourceShort(activity, R.string.file_successfully_renamed)
                    notifyDataSetChanged()

                } else {
                    ToastUtils.instance.showResourceShort(activity, R.string.file_not_successfully_renamed)
                }
            }

            // Closes the dialog after an unchanged name, a successful rename or a failed rename;
            // only the early returns above skip this.
            alertDialog.cancel()


        }


    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val track = tracks[position]

        holder.getTitleView().text = track.title
        holder.getArtistView().text = track.artist

        // convert milliseconds to mm:ss, duration is the length of the track
        val duration = track.duration / 1000
        val seconds = duration % 60
        val minutes = duration / 60
        // Pads each part to two digits by place value: 125000 ms gives 125 s, minutes 2 and
        // seconds 5, so "02:05"; 6000 s gives minutes 100, printed as "10" then "0", so "100:00".
        val time = "" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10

        holder.getDurationView().text = time

        // makes alternating colors for each list item
        val bgColor = if (position % 2 == 1)
            R.color.black_150
        else
            R.color.black_100

        holder.getCardView().setCardBackgroundColor(ContextCompat.getColor(activity, bgColor))

        // if the track is the one which is being currently played
        if (track.id == PlaybackQueue.INSTANCE.currentTrackId) {
            holder.getTitleView().setTextColor(ContextCompat.getColor(activity, R.color.md_purple_500))

            // make the icon of ic_equalizer visible
            holder.getIconView().visibility = View.VISIBLE

            // make the ic_equalizer animated if the track is playing or else make it stationary
            Log.d("VoiceStudio", "activity.isPlaying()" + activity.isMediaPlaying)
            if (activity.isMediaPlaying) {
                // The cast expects this drawable resource to be an AnimationDrawable; the
                // animation is started only while media is playing.
                val wrappedDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp) as AnimationDrawable
                DrawableCompat.setTintList(wrappedDrawable, activeTint)
                holder.getIconView().setImageDrawable(wrappedDrawable)
                wrappedDrawable.start()


            } else {
                // While paused, the same drawable is shown grey and never started.
                val wrappedDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp)!!
                DrawableCompat.setTintList(wrappedDrawable, inactiveTint)
                holder.getIconView().setImageDrawable(wrappedDrawable)
            }
        } else {
            // make the title colored black
            holder.getTitleView().setTextColor(Color.BLACK)
            // hide the icon
            holder.getIconView().visibility = View.GONE
        }

        // in select mode toggle the selection, else open the music player
        holder.getCardView().setOnClickListener {
            if (isSelectMode()) {
                val isSelected = track.isSelected
                track.isSelected = !isSelected

                // The counter moves by one instead of being recounted from the flags.
                selectedCount = if (track.isSelected) selectedCount + 1 else selectedCount - 1

                // The second argument is true only when every row in the list is selected.
                activity.updateSelection(selectedCount, selectedCount == itemCount)

                // A card tap has to tick the box itself; a tap on the box toggles its own checked
                // state, so the checkbox listener only updates the flag and the count.
                holder.getCheckBox().isChecked = track.isSelected
            } else {
                activity.playTrack(track, getTracks())
            }

        }

        holder.getCheckBox().setOnClickListener {
            val isSelected = track.isSelected
            track.isSelected = !isSelected
            selectedCount = if (track.isSelected) selectedCount + 1 else selectedCount - 1
            activity.updateSelection(selectedCount, selectedCount == itemCount)
        }

        // Rebinding sets the checkbox from the flag, since recycled holders keep the state of the
        // row they showed before.
        if (selectMode) {
            holder.getCheckBox().isChecked = track.isSelected
            holder.getCheckBox().visibility = View.VISIBLE
            holder.getMoreButton().visibility = View.GONE
        } else {
            holder.getCheckBox().visibility = View.GONE
            holder.getMoreButton().visibility = View.VISIBLE
        }

        // A long press enters select mode, or in it adds this row; the count is that of the
        // selected rows, this one included.
        // notifyDataSetChanged then rebinds every row so the checkboxes appear.
        holder.getCardView().setOnLongClickListener { v ->
            selectMode = true
            selectedCount = tracks.count { it.isSelected || it === track }
            activity.updateSelection(selectedCount, selectedCount == itemCount)
            // The flag is set after the count, and the count already took this row in by identity,
            // so a row that was already selected is not counted twice.
            track.isSelected = true
            activity.showMultiSelectToolbar()
            notifyDataSetChanged()
            true
        }

        // show the menu with various functions when more button is clicked
        holder.getMoreButton().setOnClickListener { v -> showTrackMenu(v, position, track) }
    }

    /**
     * Sets every flag, rebinds, and sets the count to the full size or zero; the activity is told
     * through updateSelectedCount rather than updateSelection.
     */
    fun selectAll(isSelect: Boolean) {
        for (track in tracks) {
            track.isSelected = isSelect
        }

        notifyDataSetChanged()

        if (isSelect) {
            selectedCount = itemCount
            activity.updateSelectedCount(selectedCount)
        } else {
            selectedCount = 0
            activity.updateSelectedCount(0)
        }
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    fun getSelectedCount(): Int {
        return selectedCount
    }

    /**
     * Overwrites the counter without touching any flag, so the caller must keep the two in step.
     */
    fun setSelectedCount(selectedCount: Int) {
        this.selectedCount = selectedCount
    }

    /**
     * Returns the live list, so changes made through it bypass notifyDataSetChanged.
     */
    fun getTracks(): ArrayList<Song> {
        return tracks
    }

    /**
     * Builds a new list of the flagged tracks in display order; it is empty when none are flagged.
     */
    fun getSelectedTracks(): ArrayList<Song> {
        val tracks = ArrayList<Song>()
        for (track in this.tracks) {
            if (track.isSelected) {
                tracks.add(track)
            }
        }

        return tracks
    }

    fun getActivity(): MyStudioAcitivty {
        return activity
    }


    /**
     * Looks up each row's child views once per inflated item, so bind does no findViewById calls.
     */
    class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView
        private val artistView: TextView
        private val durationView: TextView
        private val iconView: ImageView
        private val cardView: CardView
        private val moreButton: AppCompatImageView
        private val checkBox: AppCompatCheckBox

        init {
            this.titleView = itemView.findViewById(R.id.title)
            this.artistView = itemView.findViewById(R.id.artist)
            this.durationView = itemView.findViewById(R.id.duration)
            this.iconView = itemView.findViewById(R.id.iconState)

            this.cardView = itemView.findViewById(R.id.trackLayout)

            this.moreButton = itemView.findViewById(R.id.buttonMore)
            this.checkBox = itemView.findViewById(R.id.checkbox)
        }

        fun getTitleView(): TextView {
            return titleView
        }

        fun getArtistView(): TextView {
            return artistView
        }

        fun getDurationView(): TextView {
            return durationView
        }

        fun getIconView(): ImageView {
            return iconView
        }

        fun getCardView(): CardView {
            return cardView
        }

        fun getMoreButton(): AppCompatImageView {
            return moreButton
        }

        fun getCheckBox(): AppCompatCheckBox {
            return checkBox
        }
    }

    companion object {
        /**
         * Shared by all adapters and null until initTints runs.
         */
        private var activeTint: ColorStateList? = null
        private var inactiveTint: ColorStateList? = null


        /**
         * Call this once to initialize colors for various methods.
         */
        fun initTints(ctx: Context) {
            // valueOf builds a single-colour list that applies the same colour in every view
            // state.
            inactiveTint = ColorStateList.valueOf(ctx.resources.getColor(R.color.material_grey_600))
            activeTint = ColorStateList.valueOf(ctx.resources.getColor(R.color.md_purple_500))
        }
    }


}
