/*
 * Main menu screen of the voice changer. In onCreate it applies the saved language before any
 * layout is inflated, then builds the toolbar, wires four buttons that open the record, library,
 * studio and settings screens, and starts a background library load. It also sets up a banner and
 * an ad loader, and the lifecycle callbacks pause, detach, resume and reattach that banner.
 * onStart compares the stored language with the one applied earlier and recreates the activity
 * when they differ. Back presses show a popup ad when one is ready, and the activity finishes once
 * that popup closes.
 */
package com.fenmero.voicechanger.UI.main

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.adsdk.AdEventListener
import com.adsdk.AdLoader
import com.fenmero.util.PreferenceStore
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.library.LibraryActivity
import com.fenmero.voicechanger.UI.mystudio.MyStudioAcitivty
import com.fenmero.voicechanger.UI.record.RecordActivity
import com.fenmero.voicechanger.UI.settings.SettingActivity
import com.fenmero.voicechanger.ads.AdManager
import com.fenmero.voicechanger.display.OrientationUtils
import com.fenmero.voicechanger.display.StoreLinks
import com.fenmero.voicechanger.media.sort.MusicLibrary
import com.google.android.gms.ads.MobileAds
import java.util.Locale

class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Listener for Ad events
     */
    class AdListener : AdEventListener {
        override fun onEvent(event: Int) {
        }
    }

    companion object {

        /**
         * Passed to startActivityForResult for the record and library screens; requestCodeValue
         * exposes it read-only.
         */
        private val requestCode = 1

        val requestCodeValue: Int
            get() = requestCode
    }

    /**
     * Holds the preference value last read by applyLanguage, so onStart can detect a change made
     * on another screen.
     */
    private var language : String? = ""

    // The views of activity_main, looked up in the content view
    private val toolBarDark: Toolbar get() = findViewById(R.id.toolBarDark)
    /**
     * Each access calls findViewById again, so these getters only resolve after setContentView has
     * run in onCreate.
     */
    private val recordItemButton: View get() = findViewById(R.id.recordItemButton)
    private val pickAudioItemButton: View get() = findViewById(R.id.pickAudioItemButton)
    private val myStudioItemButton: View get() = findViewById(R.id.myStudioItemButton)
    private val settingItemButton: View get() = findViewById(R.id.settingItemButton)


    /**
     * Reads "key_language" and rewrites this activity's resource configuration. A value with a
     * dash is split into language and region, and anything else becomes a lowercase language-only
     * locale. An empty or null value falls back to the system default locale.
     */
    private fun applyLanguage() {
        language = PreferenceStore.factory.create(this@MainActivity).getString("key_language", "")

        if(language != null && language != "") {
            val metrics = resources.displayMetrics
            val configuration = resources.configuration
            language!!.contains("-").let {
                if (it) {
                    // the region code starts two characters after the dash
                    val locale = Locale(language!!.substring(0, language!!.indexOf("-")), language!!.substring(language!!.indexOf("-") + 2))
                    // Before API 17 only the public locale field exists; from API 17 on, setLocale
                    // is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.locale = locale
                    } else {
                        configuration.setLocale(locale)
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        configuration.locale = Locale(language!!.toLowerCase())
                    } else {
                        configuration.setLocale(Locale(language!!.toLowerCase()))
                    }
                }
            }


            // Must happen before setContentView in onCreate so that inflated strings use the
            // chosen locale.
            resources.updateConfiguration(configuration, metrics)

        }else {
            val defaultLocale = Locale.getDefault()
            val configLocale = resources.configuration.locale

            Log.d("jdoemain", "differ language:"+ defaultLocale + configLocale)

            // Compares the two locales' string forms ignoring case, and rewrites the configuration
            // only when they differ.
            if(defaultLocale != null && configLocale != null && !defaultLocale.toString().equals(configLocale.toString(), true)) {
                Log.d("jdoemain", "differ language")
                val metrics = resources.displayMetrics
                val configuration = resources.configuration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(defaultLocale)
                } else {
                    configuration.locale = defaultLocale
                }

                resources.updateConfiguration(configuration, metrics)
            }
        }

    }

    private fun setClickListeners() {
        recordItemButton.setOnClickListener(this)
        pickAudioItemButton.setOnClickListener(this)
        myStudioItemButton.setOnClickListener(this)
        settingItemButton.setOnClickListener(this)
    }

    /**
     * Loads the music library off the main thread. onCreate runs it on the thread pool executor so
     * it does not queue behind other AsyncTasks on the serial executor.
     */
    private class WarmUpTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            MusicLibrary.getInstance().loadLibrary()
            return null
        }
    }

    private fun setupToolbar() {
        // Set a toolbar to replace the action bar.
        setSupportActionBar(toolBarDark)
        toolBarDark.setTitleTextColor(ContextCompat.getColor(this, R.color.black_100))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
        }
        setTitle(R.string.app_name)
    }


    /**
     * Runs the ad loader for the given activity on its UI thread.
     */
    fun postOnUiThread(activity: Activity) {
        try {
            activity.runOnUiThread(UiThreadRunnable(activity))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Wrapper for AdLoader to run on the UI thread.
     */
    private class UiThreadRunnable(private val activity: Activity) : Runnable {
        override fun run() {
            AdLoader.getInstance(activity)
        }
    }

    /**
     * Record and library open for a result with requestCode 1, while studio and settings open
     * plainly; a null view or another id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.recordItemButton -> {
                val intent = Intent(this, RecordActivity::class.java)
                startActivityForResult(intent, MainActivity.requestCode)
            }
            R.id.pickAudioItemButton -> {
                val intent = Intent(this, LibraryActivity::class.java)
                startActivityForResult(intent, MainActivity.requestCode)
            }
            R.id.myStudioItemButton -> {
                val intent = Intent(this, MyStudioAcitivty::class.java)
                startActivity(intent)
            }
            R.id.settingItemButton -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * When a popup is ready, the activity does not close right away; it finishes only from
     * onPopupClosed. Otherwise the default back handling runs, unless the activity is already
     * finishing.
     */
    override fun onBackPressed() {
        if (AdManager.isPopupReady()) {
            AdManager.setPopupListener(object : AdManager.PopupAdListener {
                override fun onPopupLoaded() {

                }

                override fun onPopupFailed() {

                }

                override fun onPopupClosed() {
                    this@MainActivity.finish()
                }
            })
            AdManager.showPopup()
        } else if (!isFinishing) {
            super.onBackPressed()
        }
    }

    /**
     * applyLanguage runs before super.onCreate and the layout, and requestWindowFeature has to
     * come before any content is added to the window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyLanguage()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_main)
        WarmUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        setupToolbar()
        setClickListeners()

        // Ad Suport
        val context = this
        AdManager(this)
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        // Portrait uses the adaptive banner and landscape the standard one; attachBanner then
        // attaches whichever was created.
        if (OrientationUtils.isPortrait(context)) {
            AdManager.showAdaptiveBanner(context)
        } else {
            AdManager.showBanner(context)
        }
        AdManager.attachBanner()
        // Configures the shared loader with fixed counts and a listener that ignores every event,
        // and postOnUiThread then requests the same instance again from the UI thread.
        AdLoader.getInstance(context)
                .setSansaViewCount(0)
                .setSansaScrollCount(3)
                .setSansaInterval(2)
                .setHideAds(true)
                .setAutoDisplayAds(false)
                .setDisableShortVideo(false)
                .setListener(AdListener())
                .init()
        postOnUiThread(this)
    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // The inflated menu provides action_rate, which onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Releases the banner and the activity reference held by AdManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdManager.destroyBanner()
        AdManager.clearActivity()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.action_rate -> {
                    StoreLinks.goToStore(this, packageName)
                }
            }
        }
        // The super result is returned even after the rate action has opened the store.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The banner is paused and detached before super.onPause; onResume undoes this in reverse
     * order.
     */
    override fun onPause() {
        AdManager.pauseBanner()
        AdManager.detachBanner()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AdManager.resumeBanner()
        AdManager.attachBanner()
    }

    override fun onStart() {

        super.onStart()

        // On the first start this matches the value applyLanguage just read. After returning from
        // settings with a new language, recreate reruns onCreate, and with it applyLanguage.
        if(language != PreferenceStore.factory.create(this@MainActivity).getString("key_language", "")) {
            recreate()
        }

    }

    /**
     * Results from the record and library screens are received here but ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
