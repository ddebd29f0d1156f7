/*
 * Records microphone audio in a started service, encodes it to a file with the LAME encoder on a
 * background thread, and registers the file in the MediaStore. Intents with start, toggle and stop
 * actions drive it. onCreate reads the bitrate, time limit, format and a unique file name from
 * preferences. startRecording picks a working AudioRecord setup, opens the output stream and
 * starts RecordingLoop. Stopping only clears isRecording, and the loop then flushes, closes,
 * releases and ends the service. Progress goes out through EventBus events, the notification and
 * public companion fields.
 */
package com.fenmero.voicechanger.UI.record

import android.app.Service
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.fenmero.model.Album
import com.fenmero.model.Artist
import com.fenmero.model.Label
import com.fenmero.notification.BaseRecordingNotification
import com.fenmero.notification.RecordNotification
import com.fenmero.util.PreferenceStore
import com.fenmero.util.ToastUtils
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.util.AppConstants
import com.superpowered.mediaplayer.lame.AndroidLame
import com.superpowered.mediaplayer.lame.LameBuilder
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordingService : Service() {
    private var lameEncoder: AndroidLame? = null
    private var outputStream: FileOutputStream? = null
    private var mRecorderAudio: AudioRecord? = null
    /**
     * createAudioRecord sets the channel mask, buffer size and sample rate from the first setup
     * that initializes. The encoder and the read loop then reuse them.
     */
    private var mChannelConfig: Int = 0
    private var mBufferSize: Int = 0
    val handler = Handler()
    private var recordNotification: BaseRecordingNotification? = null
    /**
     * Realtime clock base for counting elapsed time. It is set at start and moved forward after
     * each loop pass.
     */
    var lastModifiedTime: Long = 0
    private var mSampleRate: Int = 0
    private var fileExt: String = ""

    /**
     * Recording limit in milliseconds, where 0 means no limit.
     */
    private var timeLimit: Int = 0

    /**
     * Encoder output bitrate, taken from the bitrates table at the saved index.
     */
    private var bitrate: Int = 0

    /**
     * Returns a base name, without extension, that is free in recordsDir. An empty name falls back
     * to defaultFileName. If "take.mp3" exists the result is "take(1)", then "take(2)" and so on,
     * and the counter stops at 1000.
     */
    private fun checkFile(fileName: String): String {
        var fileName = fileName
        if (TextUtils.isEmpty(fileName)) {
            return defaultFileName()
        }
        val s = "$fileName.$fileExt"
        val file = File(AppConstants.INSTANCE.recordsDir + s)
        if (file.exists()) {
            var i = 1
            while (true) {
                if (!File(AppConstants.INSTANCE.recordsDir + fileName + "(" + i + ")." + fileExt).exists()) {
                    break
                }
                i++
                if (i == 1000) {
                    break
                }
            }
            fileName = fileName + "(" + i + ")"
        }
        return fileName
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Does nothing unless recording. It flips isPause, which the loop reads on its next pass,
     * refreshes the notification and posts an Artist event.
     */
    fun togglePause() {
        if (!isRecording) {
            return
        }
        isPause = !isPause
        recordNotification?.setForegroundState(false)
        EventBus.getDefault().post(Artist())
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("RecorderAudio", "onCreate")
        // The notification and settings, including the file name, are set once for each service
        // instance.
        recordNotification = RecordNotification(this)
        loadSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("RecorderAudio", "onDestroy")
    }

    /**
     * A second start while recording is ignored. After a successful setup the loop thread owns the
     * recorder, encoder and stream until isRecording becomes false.
     */
    private fun startRecording() {
        if (isRecording) {
            return
        }
        mRecorderAudio = createAudioRecord()
        if (mRecorderAudio != null) {
            try {
                val recordingFileDir = File(AppConstants.INSTANCE.recordsPath)
                // Creates the folder if needed. FileOutputStream truncates an existing file with
                // the same name.
                recordingFileDir.mkdirs()
                val recordingFile = File(recordingFileDir, fileName + "." + fileExt)
                outputStream = FileOutputStream(recordingFile)
                // Input and output use the sample rate chosen by createAudioRecord, so the encoder
                // is not asked to resample.
                lameEncoder = LameBuilder()
                    .setInSampleRate(mSampleRate)
                    .setInChannelConfig(mChannelConfig)
                    .setOutBitrate(bitrate)
                    .setOutSampleRate(mSampleRate)
                    .build()
                mRecorderAudio!!.startRecording()
                isRecording = true
                isPause = false
                // Elapsed counters restart at zero for each recording, and the clock base is taken
                // just before the loop thread starts.
                elapsedMillis = 0
                lastTime = 0
                lastModifiedTime = SystemClock.elapsedRealtime()
                EventBus.getDefault().post(Album())
                ToastUtils.instance.showResourceShort(this, R.string.start_recording)
                Thread(RecordingLoop()).start()
            } catch (ex: Exception) {
                Log.d("Recorder", "eror" + ex.message)
                ex.printStackTrace()
                // Nothing records, so the recorder and file are let go and the service ends.
                isRecording = false
                mRecorderAudio?.release()
                outputStream?.close()
                stopSelf()
                return
            }

            // Runs only after setup succeeds, and puts the notification into its foreground state.
            recordNotification?.setForegroundState(true)
        } else {
            ToastUtils.instance.showText(this, "Your device not support", Toast.LENGTH_SHORT)
            stopSelf()
        }
    }

    /**
     * Only clears the flag. The loop finishes its current pass, then flushes the encoder, closes
     * the file and stops the service.
     */
    private fun stopRecording() {
        Log.d("RecorderAudio", "stopRecording isRecording" + isRecording)
        if (!isRecording) {
            return
        }
        isRecording = false
        elapsedMillis = 0
        lastTime = 0
    }

    private fun loadSettings() {
        elapsedMillis = 0
        lastTime = 0
        isPause = false
        isRecording = false
        val sharedPreferenceStore = PreferenceStore.factory.create(this)
        val bitratePos = sharedPreferenceStore.getInt(
            "key_bitrate_value",
            AppConstants.INSTANCE.defaultIndex
        )
        // bitratePos indexes the bitrates table and falls back to defaultIndex when nothing is
        // saved.
        bitrate = AppConstants.INSTANCE.bitrates[bitratePos]!!
        // The preference holds minutes: 5 becomes 5 * 60 * 1000 = 300000 ms, and 0 leaves
        // recording unlimited.
        timeLimit = sharedPreferenceStore.getInt("key_limit_record_time", 0) * 60 * 1000
        var formatInt = sharedPreferenceStore.getInt("key_file_format", 0)
        // A format index outside 0 to 3 falls back to 0, so formats is only read at indexes 0
        // through 3.
        if (formatInt < 0 || formatInt > 3) {
            formatInt = 0
        }
        fileExt = AppConstants.INSTANCE.formats[formatInt].toLowerCase()
        // RecordActivity.recordName is cleared after saving, so a new instance falls back to a timestamp name.
        fileName = checkFile(RecordActivity.recordName)
        Log.d("RecorderAudio", "filename: " + fileName)
    }

    /**
     * Builds a US-locale timestamp name such as "Jan 05, 03.20 PM". If that file already exists in
     * recordsDir it appends "(1)", "(2)" and so on, up to "(1000)".
     */
    private fun defaultFileName(): String {
        val time = SimpleDateFormat("MMM dd, hh.mm a", Locale.US).format(Date())
        val s = "$time.$fileExt"
        val file = File(AppConstants.INSTANCE.recordsDir + s)
        if (file.exists()) {
            var i = 1
            while (true) {
                if (!File(AppConstants.INSTANCE.recordsDir + time + "(" + i + ")." + fileExt).exists()) {
                    return time + "(" + i + ")"
                }
                i++
                if (i == 1000) {
                    return time + "(" + i + ")"
                }
            }
        } else {
            return time
        }
    }

    /**
     * Tries sample rates from 44100 down to 8000, 16-bit before 8-bit and mono before stereo. It
     * returns the first AudioRecord that reaches STATE_INITIALIZED and stores its rate, channel
     * mask and buffer size. It returns null when no combination works.
     */
    private fun createAudioRecord(): AudioRecord? {
        val channelConfigs = intArrayOf(AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO)
        val audioFormats = intArrayOf(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT)
        for (sampleRate in sampleRates) {
            for (audioFormat in audioFormats) {
                for (channelConfig in channelConfigs) {
                    try {
                        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
                        Log.d("RecorderAudio", "sameRate: " + sampleRate + " channelConfig: " + channelConfig + " audioFormat: " + audioFormat + "minBufferSize: " + bufferSize)
                        // This combination is unsupported.
                        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                            Log.d("RecorderAudio", "continute")
                        } else {
                            Log.d("RecorderAudio", "ok")
                            val recorder = AudioRecord(
                                MediaRecorder.AudioSource.DEFAULT,
                                sampleRate,
                                channelConfig,
                                audioFormat,
                                bufferSize
                            )
                            if (recorder.state == AudioRecord.STATE_INITIALIZED) {
                                mSampleRate = sampleRate
                                mChannelConfig = channelConfig
                                mBufferSize = bufferSize
                                return recorder
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("RecorderAudio", "error: " + e.message)
                    }

                }
            }
        }
        return null
    }



    inner class RecordingLoop : Runnable {
        override fun run() {
            // Buffer sizes follow the sample rate. At 44100 Hz, audioData holds 441000 shorts and
            // mp3buf holds 7200 + 2.5 * 441000 = 1109700 bytes. Each read asks for mBufferSize
            // samples.
            val audioData = ShortArray(10 * mSampleRate)
            val mp3buf = ByteArray((7200.0 + 2.5 * audioData.size.toDouble()).toInt())
            Log.d("RecorderAudio", "recording: sArr " + audioData.size)
            Log.d("RecorderAudio", "recording: bArr " + mp3buf.size)
            Log.d("RecorderAudio", "recording: minBuffSize " + mBufferSize)
            while (isRecording) {
                if (!isPause) {

                    // Adds the milliseconds since the last base to elapsedMillis. The notification
                    // refreshes only when a whole second is crossed, for example 1990 to 2030.
                    val diff = (SystemClock.elapsedRealtime() - lastModifiedTime).toInt()
                    elapsedMillis += diff
                    if (elapsedMillis / 1000 > lastTime / 1000) {
                        lastTime = elapsedMillis
                        recordNotification?.setForegroundState(false)
                    }
                    lastModifiedTime = SystemClock.elapsedRealtime()
                    // With a limit set, the loop stops at its next check once elapsedMillis passes
                    // the limit. The current pass still reads and encodes one more block.
                    if (timeLimit != 0 && elapsedMillis > timeLimit) {
                        isRecording = false
                    }
                    // read blocks until data arrives and returns the number of shorts read, or a
                    // negative error code. The check below skips negative results.
                    val readSize = mRecorderAudio!!.read(audioData, 0, mBufferSize)
                    // The companion object exposes the first 512 samples of the latest read as
                    // sampleBuffer.
                    sampleBuffer = audioData.copyOf(1024 / 2)

                    if (readSize > 0) {
                        // The same array is passed as both left and right input.
                        val bytesEncoded = lameEncoder!!.encode(audioData, audioData, readSize, mp3buf)
                        if (bytesEncoded > 0) {
                            try {
                                outputStream!!.write(mp3buf, 0, bytesEncoded)
                            } catch (e: IOException) {
                                Log.d("RecorderAudio", "error: " + e.message)
                                e.printStackTrace()
                            }

                        }
                    }
                } else {
                    // paused: clear the sample buffer and hold the elapsed-time clock
                    sampleBuffer = ShortArray(1024 / 2)
                    // Keeps the base about 80 ms behind now, so paused time is not added to elapsedMillis
                    // on resume.
                    lastModifiedTime = SystemClock.elapsedRealtime() - 80
                }

            }
            Log.d("RecorderAudio", "endwhile: ")
            // After the loop, the frames still held by the encoder are flushed into mp3buf and
            // written before the file is closed.
            val flushedBytes = lameEncoder!!.flush(mp3buf)
            if (flushedBytes > 0) {
                try {
                    outputStream!!.write(mp3buf, 0, flushedBytes)
                } catch (e1: IOException) {
                    Log.d("RecorderAudio", "error" + e1.message)
                    e1.printStackTrace()
                }

            }
            outputStream!!.close()
            Log.d("RecorderAudio", "endwhile2: ")

            // The recorder and encoder are released on this thread after the file is complete. The
            // path recordsDir + fileName + "." + fileExt is then registered in the MediaStore.
            mRecorderAudio?.stop()
            mRecorderAudio?.release()
            lameEncoder?.close()
            Log.d("RecorderAudio", "endwhile3: Constant.FOLDER_PATH_PREFIX + fileName" + AppConstants.INSTANCE.recordsDir + fileName)
            MediaStoreHelper.addToMediaStore(
                this@RecordingService,
                AppConstants.INSTANCE.recordsDir + fileName + "." + fileExt
            )
            fileCount++
            handler.post {
                ToastUtils.instance.showTextLong(
                    this@RecordingService,
                    String.format(
                        getString(R.string.msg_stop_recording),
                        AppConstants.INSTANCE.recordsDir + fileName + "." + fileExt
                    )
                )
            }
            RecordActivity.recordName = ""
            // A Label event carrying the full file path announces the finished recording. The
            // notification then stops and the service ends.
            val finishedEvent = Label()
            finishedEvent.text = AppConstants.INSTANCE.recordsDir + fileName + "." + fileExt
            EventBus.getDefault().post(finishedEvent)
            recordNotification?.stop()
            stopSelf()
        }
    }

    /**
     * A null intent or an unknown action does nothing. START_NOT_STICKY stops the system from
     * restarting the service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("RecorderAudio", "onStartCommand")
        if (intent != null) {
            if (intent.getAction() == "com.fenmero.voicechanger.action_start_record") {
                startRecording()
            } else if (intent.getAction() == "com.fenmero.voicechanger.action_toggle_record") {
                togglePause()

            } else if (intent.getAction() == "com.fenmero.voicechanger.action_stop_record") {
                stopRecording()
            }
        }
        return Service.START_NOT_STICKY
    }

    /**
     * These fields outlive each service instance. isPause and isRecording are volatile because the
     * loop thread reads them while intents change them on the main thread. fileCount counts
     * finished recordings.
     */
    companion object {
        var fileCount = 0
        var elapsedMillis: Int = 0
        var lastTime: Int = 0
        @Volatile
        var isPause: Boolean = false
            private set
        @Volatile
        var isRecording: Boolean = false
        var fileName = ""
            private set
        /**
         * The order here is the order of preference in createAudioRecord, which uses the first
         * rate that works.
         */
        private val sampleRates = intArrayOf(44100, 22050, 11025, 8000)
        var sampleBuffer = ShortArray(1024 / 2)
    }
}
