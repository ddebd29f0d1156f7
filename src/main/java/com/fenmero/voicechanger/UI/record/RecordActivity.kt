/*
 * Drives the recording screen: taps send start, toggle and stop actions to RecordingService as
 * intents, and EventBus events from the service switch the screen between its normal and recording
 * layouts. While recording, a WaveformUpdater reposts itself on the main handler every 200 ms to
 * redraw the elapsed time and push the service's sample buffer into the GL visualizer. A Timer
 * task checks each second whether the clock minute changed, so the suggested file name can be
 * rebuilt. The companion fields hold the naming state these paths share, and nameListening is
 * cleared around every programmatic write to the name field. When a finished recording's track is
 * found, the screen opens EffectActivity with it and closes.
 */
package com.fenmero.voicechanger.UI.record

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.fenmero.common.event.QualitySettingChangeEvent
import com.fenmero.model.Label as RecordFinishedEvent
import com.fenmero.model.Album as RecordStartedEvent
import com.fenmero.model.Artist as RecordStateChangeEvent
import com.fenmero.util.Permissions
import com.fenmero.util.PreferenceStore
import com.fenmero.util.ToastUtils
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity
import com.fenmero.voicechanger.media.sort.MusicLibrary
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.framework.waveview.AudioDataHandler
import com.fenmero.voicechanger.framework.waveview.GLAudioVisualizationView
import com.fenmero.voicechanger.framework.waveview.handler.RecordingDataHandler
import com.fenmero.voicechanger.util.AppConstants
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.superpowered.mediaplayer.audio.AudioDataConverter

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All tappable views share this activity as their listener, so every tap goes through the single
 * onClick dispatch below.
 */
class RecordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created in startTimersAndVisualizer and attached to the GL view; WaveformUpdater feeds it,
     * and the pause and finish events stop its rendering.
     */
    var visualizerRenderer: RecordingDataHandler? = null
        private set

    /**
     * Runs MinuteTickTask on its own background thread; onDestroy cancels, purges and nulls it.
     */
    private var timer: Timer? = null
    var adView: AdView? = null
        private set

    /**
     * Set to true by the banner listener once an ad has loaded.
     */
    var adLoaded: Boolean = false
    /**
     * False only while the activity itself writes into the name field, so the text watcher ignores
     * those writes; each such write is wrapped as false, setText, true.
     */
    var nameListening: Boolean = true
        private set
    /**
     * Created on the main thread with the activity, so everything posted here runs on the UI
     * thread; removeCallbacksAndMessages(null) clears WaveformUpdater runs and MinuteTickTask
     * posts together.
     */
    protected val handler: Handler = Handler()

    /**
     * Only sends the stop action and resets the timer text; the layout switch comes from onClick
     * or from the later onRecordFinished event.
     */
    private fun stopRecording() {
        val stopIntent: Intent = Intent(this@RecordActivity, RecordingService::class.java)
        stopIntent.setAction("com.fenmero.voicechanger.action_stop_record")
        this@RecordActivity.startService(stopIntent)
        val tickView: TextView = this@RecordActivity.findViewById(R.id.tickText) as TextView
        tickView.setText("00:00:00")
        // Clearing every callback ends the WaveformUpdater loop, so the elapsed time stops
        // updating right away.
        this@RecordActivity.handler.removeCallbacksAndMessages(null)
    }

    /**
     * Formats the service's elapsed milliseconds as hours, minutes and seconds, e.g. 3,725,000 ms
     * gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as "01:02:05".
     */
    private fun updateTickText() {
        val elapsed: Int = RecordingService.elapsedMillis
        val hours: Int = elapsed / 3600000
        val minutes: Int = elapsed / 60000 % 60
        val seconds: Int = elapsed / 1000 % 60
        val tickView: TextView = this@RecordActivity.findViewById(R.id.tickText) as TextView
        val formatted: String = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        tickView.setText(formatted)
    }

    /**
     * Picking a setting does not update this screen directly; the label is refreshed when a
     * QualitySettingChangeEvent reaches onQualitySettingChange.
     */
    private fun showQualityDialog() {
        QualityDialog.companion.newInstance().show(this@RecordActivity.getSupportFragmentManager(), "quality")
    }

    /**
     * A non-empty key_language value is forced onto this activity's resources; an empty or missing
     * value falls back to the system default locale, applied only when it differs from the current
     * configuration.
     */
    private fun applyLanguage() {
        val prefs: PreferenceStore = PreferenceStore.factory.create(this@RecordActivity)
        val lang: String? = prefs.getString("key_language", "")
        var res: Resources
        var dm: DisplayMetrics
        var conf: Configuration

        if (lang != null && !(lang == "")) {
            res = this@RecordActivity.getResources()
            dm = res.getDisplayMetrics()
            conf = res.getConfiguration()
            // A value with a hyphen is split into a language before the hyphen and a region taken
            // from two characters past it, so "pt-rBR" gives language "pt" and region "BR".
            if (lang!!.contains("-")) {
                val firstPart: String = lang!!.substring(0, lang!!.indexOf("-"))
                val secondPart: String = lang!!.substring(lang!!.indexOf("-") + 2)
                // Below API 17 the locale field is set directly; from 17 on setLocale is used.
                if (Build.VERSION.SDK_INT < 17) {
                    conf.locale = Locale(firstPart, secondPart)
                } else {
                    conf.setLocale(Locale(firstPart, secondPart))
                }
            } else if (Build.VERSION.SDK_INT < 17) {
                conf.locale = Locale(lang!!.toLowerCase())
            } else {
                conf.setLocale(Locale(lang!!.toLowerCase()))
            }
            // Pushes the changed configuration into the resources before any layout is inflated,
            // as onCreate calls this first.
            res.updateConfiguration(conf, dm)
        } else {
            // The comparison uses the locale strings, ignoring case; it returns with no change
            // when either locale is null or both match.
            val systemLocale: Locale? = Locale.getDefault()
            res = this@RecordActivity.getResources()
            val configLocale: Locale? = res.getConfiguration().locale
            if (systemLocale == null || configLocale == null || systemLocale.toString().equals(configLocale.toString(), ignoreCase = true)) {
                return
            }
            Log.d("jdoemain", "differ language")
            res = this@RecordActivity.getResources()
            dm = res.getDisplayMetrics()
            conf = res.getConfiguration()
            if (Build.VERSION.SDK_INT >= 17) {
                conf.setLocale(systemLocale)
            } else {
                conf.locale = systemLocale
            }
            res.updateConfiguration(conf, dm)
        }
    }

    /**
     * Shown when permissions are still missing after a request. The dialog cannot be dismissed by
     * back or by an outside touch, so the user must either open this app's settings page or leave
     * the screen through Cancel.
     */
    private fun showPermissionDialog() {
        val builder = android.app.AlertDialog.Builder(this@RecordActivity)
        builder.setMessage(R.string.permission_request_all).setTitle("").setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                this@RecordActivity.startActivity(android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:com.fenmero.voicechanger")))
                dialog.cancel()
            }
        }).setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, id: Int) {
                dialog.cancel()
                this@RecordActivity.finish()
            }
        })
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Every button and the quality label route to onClick; the text watcher tracks manual edits of
     * the name.
     */
    private fun bindClickListeners() {
        (this@RecordActivity.findViewById(R.id.recordButton) as AppCompatImageView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.recordedStopButton) as AppCompatImageView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.quality) as TextView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.settingButton) as AppCompatImageView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.backButton) as AppCompatImageView).setOnClickListener(this)
        (this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                Log.d("jdoetext", "afterTextChanged" + this@RecordActivity.nameListening)
                // Only user edits (not programmatic updates) disable the automatic name
                if (this@RecordActivity.nameListening) {
                    // A user edit turns off automatic naming, so later minute ticks and
                    // resetRecordName calls leave the typed name alone.
                    autoNameEnabled = false
                    recordName = s.toString()
                }
            }
        })
    }

    /**
     * Must run after setContentView, as it looks up views. The timer first fires after one second
     * and then every second.
     */
    private fun startTimersAndVisualizer() {
        timer = Timer()
        timer!!.scheduleAtFixedRate(MinuteTickTask(), 1000L, 1000L)
        val renderer: RecordingDataHandler = RecordingDataHandler()
        this@RecordActivity.visualizerRenderer = renderer
        val visualizer: GLAudioVisualizationView = this@RecordActivity.findViewById(R.id.visualizerView) as GLAudioVisualizationView
        val glRenderer: AudioDataHandler = visualizerRenderer!!
        visualizer.attachDataHandler(glRenderer)
        // Automatic naming is enabled before refreshRecordingState so that, when idle,
        // resetRecordName fills in a default name instead of returning early.
        autoNameEnabled = true
        refreshRecordingState()
        updateQualityInfo()
    }

    /**
     * Syncs the screen with RecordingService's static state, e.g. when the activity is created
     * while the service is already recording or paused.
     */
    private fun refreshRecordingState() {
        if (RecordingService.isRecording) {
            val rightAction: TextView = this@RecordActivity.findViewById(R.id.actionRightText) as TextView
            rightAction.setVisibility(android.view.View.VISIBLE)
            val startLabel: TextView = this@RecordActivity.findViewById(R.id.startState) as TextView
            startLabel.setVisibility(android.view.View.GONE)
            // While recording, the name shown comes from the service and editing is disabled.
            recordName = RecordingService.fileName
            nameListening = false
            val nameInput: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
            nameInput.setText(recordName)
            nameListening = true
            val nameField: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
            nameField.setEnabled(false)
            // Restarts the waveform loop at once, since this activity's handler starts empty.
            this@RecordActivity.handler.post(WaveformUpdater())
            val normalLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordNormalStateLayout) as LinearLayout
            normalLayout.setVisibility(android.view.View.GONE)
            val recordingLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordRecordingStateLayout) as LinearLayout
            recordingLayout.setVisibility(android.view.View.VISIBLE)
            // Paused shows the start icon with the "record" label; recording shows the pause icon
            // with the "pause" label.
            if (RecordingService.isPause) {
                val toggle: AppCompatImageView = this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView
                toggle.setImageResource(R.drawable.ic_record_start)
                val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
                midAction.setText(this@RecordActivity.getString(R.string.record))
            } else {
                val toggle: AppCompatImageView = this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView
                toggle.setImageResource(R.drawable.ic_record_pause)
                val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
                midAction.setText(this@RecordActivity.getString(R.string.pause))
            }
        } else {
            val startLabel: TextView = this@RecordActivity.findViewById(R.id.startState) as TextView
            startLabel.setVisibility(android.view.View.VISIBLE)
            // Rebuilds the default name only when automatic naming is on.
            this@RecordActivity.resetRecordName()
            val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
            midAction.setText(this@RecordActivity.getString(R.string.record))
            val rightAction: TextView = this@RecordActivity.findViewById(R.id.actionRightText) as TextView
            rightAction.setVisibility(android.view.View.INVISIBLE)
            val normalLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordNormalStateLayout) as LinearLayout
            normalLayout.setVisibility(android.view.View.VISIBLE)
            val recordingLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordRecordingStateLayout) as LinearLayout
            recordingLayout.setVisibility(android.view.View.GONE)
        }
    }

    /**
     * Rebuilds the suggested name and records the current minute, which MinuteTickTask compares
     * against. Returns early while automatic naming is off, after a manual edit or once recording
     * has started.
     */
    private fun resetRecordName() {
        if (!autoNameEnabled) {
            return
        }
        recordName = buildDefaultFileName()
        recordMinute = Calendar.getInstance().get(Calendar.MINUTE)
        nameListening = false
        val nameInput: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
        nameInput.setText(recordName)
        nameListening = true
    }

    /**
     * Builds a name from the current time as abbreviated month, day, 12-hour time with dots and
     * AM/PM, in US locale, and returns it without the extension. If that name is taken in
     * recordsDir, a counter is added: when "X.ext" and "X(1).ext" exist, counter 1 is taken, so it
     * becomes 2, "X(2).ext" is free and "X(2)" is returned.
     */
    private fun buildDefaultFileName(): String {
        val prefs: PreferenceStore = PreferenceStore.factory.create(this@RecordActivity)
        var format: Int = prefs.getInt("key_file_format", 0)
        // A stored format index outside 0..3 falls back to 0, so formats is read only at
        // indices 0 to 3.
        if (format < 0 || format > 3) {
            format = 0
        }
        // The format name also serves as the file extension checked on disk.
        val ext: String = AppConstants.INSTANCE.formats.get(format)
        val formatter: SimpleDateFormat = SimpleDateFormat("MMM dd, hh.mm a", Locale.US)
        val datePart: String = formatter.format(Date())
        val fileName: String = "${datePart}.${ext}"
        // The path is joined by plain concatenation, so recordsDir must supply the trailing
        // separator.
        val file: File = File("${AppConstants.INSTANCE.recordsDir}${fileName}")
        if (!file.exists()) {
            return datePart
        }
        // Append the first free "(n)" suffix, giving up at 1000
        var counter: Int = 1
        while (true) {
            val candidate: File = File("${AppConstants.INSTANCE.recordsDir}${datePart}(${counter}).${ext}")
            if (!candidate.exists()) { break }
            counter = counter + 1
            if (counter == 1000) {
                break
            }
        }
        return "${datePart}(${counter})"
    }

    /**
     * Shows the quality label in the form "<quality text>, <format>-<bitrate>kbps" and the
     * lowercased extension next to the name field. The format index is clamped the same way as in
     * buildDefaultFileName.
     */
    private fun updateQualityInfo() {
        val prefs: PreferenceStore = PreferenceStore.factory.create(this@RecordActivity)
        val format: Int = prefs.getInt("key_file_format", 0)
        val bitrate: Int = prefs.getInt("key_bitrate_value", AppConstants.INSTANCE.defaultIndex)
        var fmt: Int = format
        if (fmt < 0 || fmt > 3) {
            fmt = 0
        }
        val fmtName: String = AppConstants.INSTANCE.formats.get(fmt)
        // The bitrate preference is used as a key into qualityLabels and bitrates; a stored
        // key with no label throws here.
        val qualityId: Int = AppConstants.INSTANCE.qualityLabels.get(bitrate)!!
        val qualityText: String = this@RecordActivity.getString(qualityId)
        val info: String = "${qualityText}, ${fmtName}-${AppConstants.INSTANCE.bitrates.get(bitrate)}kbps"
        val extView: TextView = this@RecordActivity.findViewById(R.id.recordExtension) as TextView
        extView.setText(".${fmtName.toLowerCase()}")
        val qualityView: TextView = this@RecordActivity.findViewById(R.id.quality) as TextView
        qualityView.setText(info)
    }

    /**
     * Checks the name first: an empty name, or one containing any listed entry as a substring,
     * shows a toast and starts nothing. The layout switches only when the service answers with
     * onRecordStarted.
     */
    private fun startRecording() {
        if (TextUtils.isEmpty(recordName)) {
            ToastUtils.instance.showResourceLong(this@RecordActivity, R.string.please_enter_file_name)
            return
        }
        val invalidChars: Array<String> = arrayOf("/", "\\n", "\\r", "\\t", "\u0000", "\\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":")
        for (ch in invalidChars) {
            if (recordName.contains(ch)) {
                ToastUtils.instance.showResourceLong(this@RecordActivity, R.string.invalid_file_name)
                return
            }
        }
        // The waveform loop starts 300 ms later and reads RecordingService's static elapsedMillis
        // and sampleBuffer directly, separate from the intent below.
        handler.postDelayed(WaveformUpdater(), 300L)
        val startIntent: Intent = Intent(this@RecordActivity, RecordingService::class.java)
        startIntent.setAction("com.fenmero.voicechanger.action_start_record")
        startIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startService(startIntent)
    }

    /**
     * The service flips between paused and recording; onRecordStateChange updates the icon and
     * label.
     */
    private fun toggleRecording() {
        val toggleIntent: Intent = Intent(this@RecordActivity, RecordingService::class.java)
        toggleIntent.setAction("com.fenmero.voicechanger.action_toggle_record")
        startService(toggleIntent)
    }

    /**
     * While recording, back stops the recording and keeps the screen open; only back pressed when
     * idle leaves.
     */
    override fun onBackPressed() {
        if (RecordingService.isRecording) {
            stopRecording()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The quality label and the settings button open the same dialog. Stop also switches the
     * layouts at once, without waiting for the finish event.
     */
    override fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.recordButton) {
            startRecording()
        } else if (id == R.id.quality || id == R.id.settingButton) {
            showQualityDialog()
        } else if (id == R.id.backButton) {
            onBackPressed()
        } else if (id == R.id.recordToggleButton) {
            toggleRecording()
        } else if (id == R.id.recordedStopButton) {
            stopRecording()
            val normalLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordNormalStateLayout) as LinearLayout
            normalLayout.setVisibility(android.view.View.VISIBLE)
            val recordingLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordRecordingStateLayout) as LinearLayout
            recordingLayout.setVisibility(android.view.View.GONE)
        }
    }

    /**
     * requestWindowFeature must come before the content view is set, and applyLanguage must come
     * before inflation so the layout uses the chosen locale. recordName is cleared before the
     * state refresh, which may fill it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this@RecordActivity.applyLanguage()
        this@RecordActivity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        this@RecordActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this@RecordActivity.setContentView(R.layout.activity_record)
        recordName = ""
        startTimersAndVisualizer()
        bindClickListeners()
        // Registered only once the views exist, because every subscriber below touches views.
        EventBus.getDefault().register(this@RecordActivity)
        // The banner is built in code and only placed into its container after an ad loads.
        adView = AdView(this@RecordActivity)
        adView!!.setAdSize(AdSize.BANNER)
        adView!!.setAdUnitId(this@RecordActivity.getString(R.string.banner_small_ad_id))
        adView!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                Log.d("jdoeads", "onAdLoaded")
                this@RecordActivity.adLoaded = true
                // The parent check keeps the view from being added twice, since addView throws for
                // a child that already has a parent.
                if (adView?.getParent() == null) {
                    (this@RecordActivity.findViewById(R.id.adBannerContainer) as LinearLayout).addView(adView)
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.d("jdoeads", "onAdFailedToLoad" + errorCode)
            }

            override fun onAdOpened() {
                Log.d("jdoeads", "onAdOpened")
            }

            override fun onAdLeftApplication() {
                Log.d("jdoeads", "onAdLeftApplication")
            }

            override fun onAdClosed() {
                Log.d("jdoeads", "onAdClosed")
            }
        })
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Also clears the companion naming state, which outlives this instance, so a new screen starts
     * with an empty name and automatic naming off until startTimersAndVisualizer turns it on.
     */
    override fun onDestroy() {
        super.onDestroy()
        (this@RecordActivity.findViewById(R.id.recordButton) as AppCompatImageView).setOnClickListener(null)
        (this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView).setOnClickListener(null)
        (this@RecordActivity.findViewById(R.id.recordedStopButton) as AppCompatImageView).setOnClickListener(null)
        (this@RecordActivity.findViewById(R.id.quality) as TextView).setOnClickListener(null)
        (this@RecordActivity.findViewById(R.id.settingButton) as AppCompatImageView).setOnClickListener(null)
        (this@RecordActivity.findViewById(R.id.backButton) as AppCompatImageView).setOnClickListener(null)
        adView?.destroy()
        recordName = ""
        autoNameEnabled = false
        timer?.cancel()
        timer?.purge()
        timer = null
        // Ends the WaveformUpdater chain; a new instance restarts it in refreshRecordingState.
        this@RecordActivity.handler.removeCallbacksAndMessages(null)
        val visualizer: GLAudioVisualizationView = this@RecordActivity.findViewById(R.id.visualizerView) as GLAudioVisualizationView
        // Frees the GL view's resources before the event bus registration ends.
        visualizer.release()
        EventBus.getDefault().unregister(this@RecordActivity)
    }

    /**
     * Called on the main thread after a quality or format setting changes, so the label and
     * extension match the saved preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQualitySettingChange(event: QualitySettingChangeEvent) {
        updateQualityInfo()
    }

    /**
     * Switches to the recording layout. Automatic naming is turned off so minute ticks cannot
     * overwrite the name, and the field shows the service's file name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordStarted(event: RecordStartedEvent) {
        val startLabel: TextView = this@RecordActivity.findViewById(R.id.startState) as TextView
        startLabel.setVisibility(android.view.View.GONE)
        autoNameEnabled = false
        val nameField: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
        nameField.setEnabled(false)
        nameListening = false
        val nameInput: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
        nameInput.setText(RecordingService.fileName)
        nameListening = true
        val normalLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordNormalStateLayout) as LinearLayout
        normalLayout.setVisibility(android.view.View.GONE)
        val recordingLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordRecordingStateLayout) as LinearLayout
        recordingLayout.setVisibility(android.view.View.VISIBLE)
        val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
        midAction.setText(this@RecordActivity.getString(R.string.pause))
        val rightAction: TextView = this@RecordActivity.findViewById(R.id.actionRightText) as TextView
        rightAction.setVisibility(android.view.View.VISIBLE)
    }

    /**
     * event.text carries the recorded file's path. Resets the screen to idle and builds a fresh
     * default name, then opens EffectActivity and finishes only if a track is found for that path;
     * otherwise the screen stays open and idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordFinished(event: RecordFinishedEvent) {
        val filePath: String = event.text
        val startLabel: TextView = this@RecordActivity.findViewById(R.id.startState) as TextView
        startLabel.setVisibility(android.view.View.VISIBLE)
        // Must be set before resetRecordName, which returns early while automatic naming is off.
        autoNameEnabled = true
        val nameField: EditText = this@RecordActivity.findViewById(R.id.recordNameEditText) as EditText
        nameField.setEnabled(true)
        this@RecordActivity.resetRecordName()
        var renderer: RecordingDataHandler? = visualizerRenderer
        if (renderer != null) {
            renderer.stopRendering()
        }
        val normalLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordNormalStateLayout) as LinearLayout
        normalLayout.setVisibility(android.view.View.VISIBLE)
        val recordingLayout: LinearLayout = this@RecordActivity.findViewById(R.id.recordRecordingStateLayout) as LinearLayout
        recordingLayout.setVisibility(android.view.View.GONE)
        val tickView: TextView = this@RecordActivity.findViewById(R.id.tickText) as TextView
        tickView.setText("00:00:00")
        // Ends the waveform loop along with any pending minute-tick posts.
        this@RecordActivity.handler.removeCallbacksAndMessages(null)
        val rightAction: TextView = this@RecordActivity.findViewById(R.id.actionRightText) as TextView
        rightAction.setVisibility(android.view.View.INVISIBLE)
        val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
        midAction.setText(this@RecordActivity.getString(R.string.record))
        val track: Song? = MediaStoreHelper.findTrackByPath(this@RecordActivity, filePath)
        if (track != null) {
            val intent: Intent = Intent(this@RecordActivity, EffectActivity::class.java)
            intent.putExtra("track", track)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Paused stops the visualizer and shows the start icon with the "record" label; resumed only
     * swaps back to the pause icon and label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecordStateChange(event: RecordStateChangeEvent) {
        if (RecordingService.isPause) {
            val renderer2: RecordingDataHandler? = visualizerRenderer
            renderer2?.stopRendering()
            val toggle: AppCompatImageView = this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView
            toggle.setImageResource(R.drawable.ic_record_start)
            val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
            midAction.setText(this@RecordActivity.getString(R.string.record))
        } else {
            val toggle: AppCompatImageView = this@RecordActivity.findViewById(R.id.recordToggleButton) as AppCompatImageView
            toggle.setImageResource(R.drawable.ic_record_pause)
            val midAction: TextView = this@RecordActivity.findViewById(R.id.actionMidText) as TextView
            midAction.setText(this@RecordActivity.getString(R.string.pause))
        }
    }

    /**
     * Ignores the request code and grant array and checks the permissions again. When granted, it
     * reloads the music library and creates the app and records directories; otherwise it shows
     * the settings dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (Permissions.instance.hasPermissions(this@RecordActivity)) {
            MusicLibrary.getInstance().reloadLibrary()
            File(AppConstants.INSTANCE.appPath).mkdirs()
            File(AppConstants.INSTANCE.recordsPath).mkdirs()
        } else {
            showPermissionDialog()
        }
    }

    /**
     * Checked on every start, so returning from the settings page triggers another check and, if
     * needed, another request.
     */
    override fun onStart() {
        super.onStart()
        if (!Permissions.instance.hasPermissions(this@RecordActivity)) {
            Permissions.instance.requestPermissions(this@RecordActivity)
        }
    }

    /**
     * Each run updates the timer text, feeds the visualizer and reposts itself 200 ms later. Each
     * posted instance keeps its own chain going until removeCallbacksAndMessages(null) clears the
     * handler.
     */
    inner class WaveformUpdater : Runnable {
        override fun run() {
            this@RecordActivity.updateTickText()
            val renderer: RecordingDataHandler? = visualizerRenderer
            if (renderer != null) {
                // Skipped when no renderer exists; otherwise the service's sampleBuffer is
                // converted before being handed to the visualizer.
                renderer.onDataReceived(AudioDataConverter.convert(RecordingService.sampleBuffer))
            }
            this@RecordActivity.handler.postDelayed(this, 200L)
        }
    }

    // Refreshes the default file name once the minute changes
    inner class MinuteTickTask : java.util.TimerTask() {
        /**
         * Runs on the Timer thread, so name changes that touch views are posted to the main
         * handler. While automatic naming is off, resetRecordName leaves recordMinute unchanged,
         * so the post repeats each second until the minute matches again.
         */
        override fun run() {
            val currentMinute: Int = Calendar.getInstance().get(Calendar.MINUTE)
            if (currentMinute != recordMinute) {
                this@RecordActivity.handler.post(object : Runnable {
                    override fun run() {
                        this@RecordActivity.resetRecordName()
                    }
                })
            }
        }
    }

    /**
     * Static naming state shared by the text watcher, the minute timer and the event handlers; it
     * outlives any single activity instance.
     */
    companion object {
        /**
         * When true, resetRecordName may replace the name with a generated one; manual edits and
         * the start of a recording set it false.
         */
        var autoNameEnabled: Boolean = false
        /**
         * The clock minute at which the current default name was built.
         */
        var recordMinute: Int = 0
        /**
         * The name shown in the field, checked by startRecording before recording begins.
         */
        var recordName: String = ""
    }
}
