/*
 * Plays a track passed in the launching intent through a SuperpoweredPlayer, lets the user switch
 * voice effects live, and saves the processed audio as an mp3. Launch runs onCreate, which sets
 * the locale, builds the views, starts playback and loads a banner ad. Player callbacks and save
 * progress reach the views through one main-thread handler. Choosing an effect opens a save dialog
 * whose confirm button starts SaveFileTask. That task asks the same player to write the file and
 * reports back on the handler. Leaving the screen removes the listeners and pending posts, and
 * onDestroy releases the player.
 */
package com.fenmero.voicechanger.UI.effectscreen

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.fenmero.util.PreferenceStore
import com.fenmero.util.TimeFormatter
import com.fenmero.util.ToastUtils
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.ads.AdManager
import com.fenmero.voicechanger.media.model.Song as Track
import com.fenmero.voicechanger.UI.record.MediaStoreHelper
import com.fenmero.voicechanger.util.AppConstants
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.superpowered.mediaplayer.SuperpoweredPlayer
import com.superpowered.mediaplayer.listeners.OnMediaDurationsListener
import com.superpowered.mediaplayer.listeners.OnMediaPlaybackListener
import com.superpowered.mediaplayer.listeners.OnSaveFileListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale

/**
 * Registers itself as the click, seek bar and player duration and playback listener, so every
 * callback below runs against this activity's single player instance.
 */
class EffectActivity : AppCompatActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, OnMediaDurationsListener, OnMediaPlaybackListener {

    /**
     * Created on the main thread, so it is bound to the main looper; every player and save
     * callback posts here before touching views.
     */
    private val handler = Handler()
    private var track: Track? = null
    private var player: SuperpoweredPlayer? = null
    /**
     * Readable from outside but only assigned in onCreate; it stays null until then.
     */
    var adView: AdView? = null
        private set

    /**
     * Set once the first banner arrives and never reset to false.
     */
    var isAdLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView so the layout is inflated with the updated
        // resource configuration.
        applyLocale()
        // Window features must be requested before any content is added, which is why this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        setContentView(R.layout.activity_effect)
        setupViews()
        setupListeners()
        adView = AdView(this).apply {
            adSize = AdSize.BANNER
            adUnitId = getString(R.string.banner_small_ad_id)
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d("devtagads", "onAdLoaded")
                    isAdLoaded = true
                    // onAdLoaded can fire again when the banner refreshes, and adding a view that
                    // already has a parent throws IllegalStateException, so the banner is attached
                    // only the first time.
                    if (adView?.parent == null) {
                        this@EffectActivity.findViewById<LinearLayout>(R.id.adBannerContainer).addView(adView)
                    }
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d("devtagads", "onAdFailedToLoad$errorCode")
                }

                override fun onAdOpened() {
                    Log.d("devtagads", "onAdOpened")
                }

                override fun onAdLeftApplication() {
                    Log.d("devtagads", "onAdLeftApplication")
                }

                override fun onAdClosed() {
                    Log.d("devtagads", "onAdClosed")
                }
            }
        }
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    private fun setupViews() {
        // A missing or null "track" extra fails right here, because the cast is to the non-null
        // type and the code below relies on it.
        track = intent.getSerializableExtra("track") as Track
        findViewById<TextView>(R.id.titleTextView).text = track?.title
        findViewById<TextView>(R.id.artist).text = track?.artist
        player = SuperpoweredPlayer(this)
        player?.addOnMediaPlaybackListener(this)
        player?.addOnMediaDurationsListener(this)
        // Playback starts immediately, which is why the button is shown with the pause icon
        // straight after.
        player?.let {
            it.release()
            it.setPath(track?.path)
            it.play()
        }
        findViewById<AppCompatImageView>(R.id.playPauseButton).setImageResource(R.drawable.ic_pause)
        // The seek bar works in whole seconds. For a 185000 ms track, max becomes 185 and progress
        // starts at 0.
        findViewById<SeekBar>(R.id.seekbar).max = track!!.duration / 1000
        findViewById<SeekBar>(R.id.seekbar).progress = 0
        findViewById<TextView>(R.id.currentDuration).text = "00:00"
        findViewById<TextView>(R.id.totalDuration).text = TimeFormatter.instance.formatMinutesSeconds(track!!.duration / 1000)
        setSupportActionBar(findViewById(R.id.toolBarDark))
        findViewById<Toolbar>(R.id.toolBarDark).setTitleTextColor(ContextCompat.getColor(this, R.color.black_100))
        findViewById<Toolbar>(R.id.toolBarDark).setNavigationIcon(R.drawable.ic_back)
        setTitle(R.string.effect_changer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val effectAdapter = EffectAdapter(this)
        findViewById<RecyclerView>(R.id.effectRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@EffectActivity, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
            adapter = effectAdapter
        }
    }

    /**
     * Does nothing while the player is null. The preset form hands over the preset's value array,
     * and the raw form passes any array straight through.
     */
    fun applyEffect(effect: EffectPresets.EffectPreset) {
        player?.setEffects(effect.values)
    }

    fun applyEffectValues(effect: FloatArray) {
        player?.setEffects(effect)
    }

    fun onEffectSelected(effect: EffectPresets.EffectPreset) {
        showSaveDialog(effect)
    }

    /**
     * Builds the save dialog, defaulting the file name to "<title>_<effect name>" and the format
     * spinner to the remembered file type.
     */
    private fun showSaveDialog(effect: EffectPresets.EffectPreset) {
        if (track == null) return
        val view = layoutInflater.inflate(R.layout.dialog_save_file, null, false)
        val builder = AlertDialog.Builder(this).apply {
            setView(view)
            setTitle(R.string.save_file)
            // Both listeners do nothing. The positive button is rebound after show() below, and
            // cancel relies on the dialog's own dismissal.
            setPositiveButton(R.string.ok, OkListener)
            setNegativeButton(R.string.cancel, CancelListener)
        }
        val dialog = builder.create()
        val nameEditText: EditText = view.findViewById(R.id.nameEditText)
        val folder: TextView = view.findViewById(R.id.folder)
        val spinner: AppCompatSpinner = view.findViewById(R.id.spinner)
        // The listener is detached while the adapter and the starting selection are set, then
        // attached again afterwards.
        spinner.onItemSelectedListener = null
        var selected = PreferenceStore.factory.create(this@EffectActivity).getInt("key_file_type", 0)
        // For music tracks the stored type is forced back to the first entry, so the spinner opens
        // on position 0 whatever was saved before.
        if (track!!.isMusic) {
            PreferenceStore(this@EffectActivity).putInt("key_file_type", 0)
            selected = 0
        }
        val list = ArrayList<String>()
        for (id in AppConstants.INSTANCE.saveTypes) {
            list.add(getString(id))
        }
        spinner.adapter = ArrayAdapter<String>(
            this@EffectActivity, R.layout.item_spinner, list
        )
        spinner.setSelection(selected)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                PreferenceStore(this@EffectActivity).putInt("key_file_type", position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        // This is display text only. The actual save path below is built from
        // AppConstants.INSTANCE.appDir.
        folder.text = Environment.getExternalStorageDirectory().absolutePath + "/Voice Changer"
        val filterName = getString(effect.nameRes)
        var fileName = track?.title + "_" + filterName
        // Example: title "Demo" with effect "Robot" checks "Demo_Robot.mp3". If that exists along
        // with "Demo_Robot(1).mp3", the loop stops at i = 2 and proposes "Demo_Robot(2)".
        val file = File(AppConstants.INSTANCE.appDir + fileName + ".mp3")
        if (!file.exists()) {
            nameEditText.setText(fileName)
        } else {
            // Find the first free "(n)" suffix, giving up at 1000
            var i = 1
            while (File(AppConstants.INSTANCE.appDir + fileName + "(" + i + ").mp3").exists()) {
                i++
                if (i == 1000) break
            }
            fileName = "$fileName($i)"
            nameEditText.setText(fileName)
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // Rebinding the button after show() replaces the built-in auto-dismiss, so an empty name
        // shows a toast and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            var newFileName = nameEditText.text.toString()
            if (TextUtils.isEmpty(newFileName)) {
                ToastUtils.instance.showResource(this, R.string.file_name_notnull_msg, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            val newFile = File(AppConstants.INSTANCE.appDir + newFileName + ".mp3")
            // A name the user typed over an existing file goes through the same search for a
            // suffix. The search stops at 1000, and that number is used whether or not the file
            // exists.
            if (newFile.exists()) {
                var j = 1
                while (File(AppConstants.INSTANCE.appDir + newFileName + "(" + j + ").mp3").exists()) {
                    j++
                    if (j == 1000) break
                }
                newFileName = "$newFileName($j)"
            }
            val savePath = AppConstants.INSTANCE.appDir + newFileName + ".mp3"
            Log.d("devtageffect2", savePath)
            // Runs on the thread pool executor instead of the serial default, so it does not queue
            // behind other AsyncTasks. The input dialog closes as soon as the task is started.
            SaveFileTask(this@EffectActivity, File(savePath)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
            dialog.cancel()
        }
    }

    /**
     * Applies the language stored under "key_language" to this activity's resources. With nothing
     * stored, it switches to the device locale when that differs from the current one.
     */
    private fun applyLocale() {
        val languageCode = PreferenceStore.factory.create(this).getString("key_language", "")
        val dm = resources.displayMetrics
        val conf = resources.configuration
        if ("" != languageCode) {
            // With a hyphen, the text before it becomes the language and the text from two
            // characters after it becomes the country. "pt-rBR" gives "pt" and "BR". Codes without
            // a hyphen are lower-cased and used as a language only.
            conf.setLocale(
                if (languageCode.contains("-"))
                    Locale(languageCode.substring(0, languageCode.indexOf("-")), languageCode.substring(languageCode.indexOf("-")+2))
                else
                    Locale(languageCode.toLowerCase())
            )
        } else {
            val phoneLocale = Locale.getDefault()
            val appLocale = resources.configuration.locale
            // The comparison ignores case, and a missing locale on either side also returns early,
            // leaving the configuration untouched.
            if (phoneLocale == null || appLocale == null || phoneLocale.toString().equals(appLocale.toString(), true)) return
            Log.d("devtagmain", "differ language")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(phoneLocale)
            } else {
                @Suppress("DEPRECATION")
                conf.locale = phoneLocale
            }
        }
        // Writes the changed locale into the resources. The branches that return early skip this
        // step.
        resources.updateConfiguration(conf, dm)
    }

    private fun setupListeners() {
        findViewById<Toolbar>(R.id.toolBarDark).setNavigationOnClickListener { onBackPressed() }
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(this)
        findViewById<AppCompatImageView>(R.id.playPauseButton).setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Detaching the listeners and clearing queued handler posts stops player callbacks from
     * updating views while the screen closes. The player itself is released later in onDestroy.
     */
    override fun onBackPressed() {
        player?.removeOnMediaPlaybackListener(this)
        player?.removeOnMediaDurationsListener(this)
        handler.removeCallbacksAndMessages(null)
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            R.id.playPauseButton -> {
                // The icon follows the state the player reported before the toggle: playing
                // switches to pause and shows the play icon, otherwise it resumes and shows the
                // pause icon.
                player?.let { player ->
                    if (player.isPlaying) {
                        player.pause()
                        findViewById<AppCompatImageView>(R.id.playPauseButton).setImageResource(R.drawable.ic_play)
                    } else {
                        player.play()
                        findViewById<AppCompatImageView>(R.id.playPauseButton).setImageResource(R.drawable.ic_pause)
                    }
                }
            }
        }
    }

    /**
     * The listeners are removed a second time here because onDestroy can run without
     * onBackPressed, for example when the system finishes the activity.
     */
    override fun onDestroy() {
        Log.d("devtageffect", "ondes")
        adView?.destroy()
        player?.removeOnMediaPlaybackListener(this)
        player?.removeOnMediaDurationsListener(this)
        player?.let { it.release() }
        super.onDestroy()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only drags by the user seek. Progress set from onDurationChanged arrives with fromUser
        // false, so it never feeds back into seekTo.
        if (fromUser && player != null) {
            player?.let {
                it.seekTo(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        Log.d("devtageffect1", "onStopTrackingTouch")
    }

    /**
     * Despite its name, the callback's value is used as the current position in seconds. It moves
     * the seek bar and the elapsed-time label on the main thread.
     */
    override fun onDurationChanged(mediaIndex: Int, duration: Int) {
        Log.d("devtageffect", "onDurationChanged")
        handler.post {
            findViewById<SeekBar>(R.id.seekbar).progress = duration
            findViewById<TextView>(R.id.currentDuration).text = TimeFormatter.instance.formatMinutesSeconds(duration)
        }
    }

    override fun onPrepared() {}

    override fun onCompletion() {}

    /**
     * Every player error, whatever its code, shows the same fixed toast on the main thread.
     */
    override fun onError(errorCode: Int, message: String?) {
        Log.d("devtageffect1", "onError$errorCode")
        handler.post {
            ToastUtils.instance.showText(this@EffectActivity, "Playing error, file not supported", Toast.LENGTH_LONG)
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 1
    }

    /**
     * Shows a modal progress dialog, asks the activity's player to write the processed audio to
     * savePath, and reports completion, errors and percent progress through the activity's
     * handler.
     */
    class SaveFileTask(
        activity: EffectActivity,
        private val savePath: File
    ) : AsyncTask<Void, Void, Void>() {
        /**
         * The task holds the activity weakly so it does not keep a finished activity alive. If the
         * reference has been cleared, nothing is saved and null is returned.
         */
        private val activityRef = WeakReference(activity)
        val progressBar: ProgressBar
        val percentText: TextView
        val countText: TextView
        private val dialog: android.support.v7.app.AlertDialog

        /**
         * Runs on a background thread from doInBackground. Each listener callback posts its UI
         * work to the activity's main-thread handler instead of touching views directly.
         */
        protected fun saveInBackground(vararg params: Void): Void? {
            val activity = activityRef.get()
            activity?.let { activity ->
                val onSaveFileListener = object : OnSaveFileListener {
                    override fun onCompletion(targetPath: String) {
                        // The saved file is registered with the media store before the UI work is
                        // posted.
                        MediaStoreHelper.addToMediaStoreByType(activity, targetPath)
                        activity.handler.post {
                            // Any exception in the posted UI work is swallowed, for example when
                            // the activity has gone, so a late callback cannot crash the app.
                            try {
                                // A ready popup ad is shown on about half of the completed saves,
                                // because Math.random() <= 0.5. If the last popup load failed,
                                // another load is started instead.
                                if (AdManager.isPopupReady()) {
                                    if (Math.random() <= 0.5) {
                                        AdManager.setPopupListener(object : AdManager.PopupAdListener {
                                            override fun onPopupLoaded() {}
                                            override fun onPopupFailed() {}
                                            override fun onPopupClosed() {}
                                        })
                                        AdManager.showPopup()
                                    }
                                } else if (AdManager.hasPopupFailed()) {
                                    AdManager.loadPopup()
                                }
                                ToastUtils.instance.showText(activity, "${activity.getString(R.string.saved_file_msg)}: $targetPath", Toast.LENGTH_LONG)
                                dialog.dismiss()
                            } catch (e: Exception) {
                                return@post
                            }
                        }
                    }

                    override fun onError(message: String) {
                        activity.handler.post {
                            try {
                                ToastUtils.instance.showText(activity, "${activity.getString(R.string.saving_file_error_msg)}$message", Toast.LENGTH_LONG)
                                dialog.dismiss()
                            } catch (e: Exception) {
                                return@post
                            }
                        }
                    }

                    override fun onProgress(percent: Int) {
                        // Example: percent 42 sets the bar to 42 and shows "42%" and "42/100".
                        activity.handler.post {
                            try {
                                progressBar.progress = percent
                                percentText.text = "${percent}%"
                                countText.text = "${percent}/100"
                            } catch (e: Exception) {
                                return@post
                            }
                        }
                    }
                }
                Log.d("devtageffect2", " savePath.absolutePath" + savePath.absolutePath)
                // With a null player, nothing is written and no listener callback ever fires.
                activity.player?.let { player ->
                    player.saveFile(savePath.absolutePath, onSaveFileListener)
                }
            }
            return null
        }

        /**
         * Dismisses the progress dialog as soon as saveInBackground returns, independently of the
         * listener callbacks, which dismiss it too.
         */
        protected fun onSaveDone(params: Void?) {
            super.onPostExecute(params)
            dialog.dismiss()
        }

        override fun doInBackground(vararg params: Void): Void? {
            return saveInBackground(*params)
        }

        override fun onPostExecute(result: Void?) {
            onSaveDone(result)
        }

        /**
         * Runs on the thread that called executeOnExecutor, here the dialog's click handler on the
         * main thread, so the progress dialog appears before background work begins.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.show()
        }

        /**
         * Builds the progress dialog when the task is constructed, using the activity's inflater.
         * It cannot be cancelled by back or outside touches, so only the task's own dismiss calls
         * close it.
         */
        init {
            val mInflater = activity.layoutInflater
            val view = mInflater.inflate(R.layout.dialog_save_file_progress, null, false)
            val filename: TextView = view.findViewById(R.id.fileName)
            filename.text = savePath.absolutePath
            progressBar = view.findViewById(R.id.progressbar)
            percentText = view.findViewById(R.id.text)
            countText = view.findViewById(R.id.text2)
            dialog = android.support.v7.app.AlertDialog.Builder(activity).apply {
                setTitle(R.string.saving_file)
                setView(view)
                setCancelable(false)
            }.create()
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * No-op click handlers used only to make the save dialog's buttons appear.
     */
    protected object OkListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}
    }

    protected object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}
    }
}
