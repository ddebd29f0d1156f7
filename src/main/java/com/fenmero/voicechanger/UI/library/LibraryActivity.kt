/*
 * Hosts the music library screen, with a toolbar and a tabbed ViewPager whose pages are cast to
 * TabFragment. applyLocale runs first so the stored language preference reaches resources before
 * any layout is inflated. Page selection and back presses go to the current TabFragment, which
 * calls back into updateTitle, resetTitle and callSuperBackPressed. Storage permission is checked
 * on every start; once it is granted, the music library reloads and the app folders are created.
 * openEffectScreen launches EffectActivity, sometimes after an interstitial popup.
 */
package com.fenmero.voicechanger.UI.library

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import com.fenmero.util.PreferenceStore
import com.fenmero.util.Permissions
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity
import com.fenmero.voicechanger.ads.AdManager
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.media.sort.MusicLibrary
import com.fenmero.voicechanger.util.AppConstants
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import java.io.File
import java.util.Locale

class LibraryActivity : AppCompatActivity() {

    /**
     * Stays null until setupViews runs; onBackPressed and the page listener both check for that
     * before using it.
     */
    private var adapter: FragmentPagerItemAdapter? = null

    companion object {
        private val REQUEST_CODE = 1
    }

    /**
     * A stored value such as "pt-rBR" gives language "pt" and country "BR", and "de" gives
     * Locale("de"). An empty or missing preference falls back to the default locale, but only when
     * it differs from the current configuration.
     */
    private fun applyLocale() {
        val pref = PreferenceStore.factory.create(this)
        val lang = pref.getString("key_language", "")
        if (lang != null && lang != "") {
            val res = resources
            val dm = res.displayMetrics
            val conf = res.configuration
            if (lang.contains("-")) {
                // The region starts two characters after the dash (e.g. "-r" prefix)
                val language = lang.substring(0, lang.indexOf("-"))
                val country = lang.substring(lang.indexOf("-") + 2)
                // Below API 17 the locale field is assigned directly, since setLocale only exists
                // from API 17.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.locale = Locale(language, country)
                } else {
                    conf.setLocale(Locale(language, country))
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.locale = Locale(lang.toLowerCase())
                } else {
                    conf.setLocale(Locale(lang.toLowerCase())
                    )
                }
            }
            // Pushing the changed configuration into resources makes later string and layout
            // lookups in this activity use the chosen locale.
            res.updateConfiguration(conf, dm)
        } else {
            val locale = Locale.getDefault()
            val res = resources
            val conf = res.configuration
            val systemLocale = conf.locale
            // The two locales are compared by their string forms, ignoring case, so the
            // configuration is only rewritten when they really differ.
            if (locale != null && systemLocale != null && !locale.toString().equals(
                    systemLocale.toString(),
                    ignoreCase = true
                )
            ) {
                Log.d("appmain", "differ language")
                val res2 = resources
                val dm = res2.displayMetrics
                val conf2 = res2.configuration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf2.setLocale(locale)
                } else {
                    conf2.locale = locale
                }
                res2.updateConfiguration(conf2, dm)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale goes in before super.onCreate and setContentView so the inflated views and
        // titles resolve strings in that language. requestWindowFeature must also come before any
        // content is set.
        applyLocale()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        setContentView(R.layout.activity_library)
        setupViews()
        setupListeners()
    }

    private fun showPermissionDialog() {

        // OK opens this app's system settings page so permissions can be granted by hand, and
        // Cancel closes the library screen.
        val alert = AlertDialog.Builder(this).setMessage(getString(R.string.permission_request_all))
                .setTitle("")
                .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                    startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.fenmero.voicechanger")
                        )
                    )
                    dialogInterface.cancel()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                    dialogInterface.cancel()
                    finish()
                }.create()

        // With both flags off, the dialog can only be left through one of its two buttons.
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    private fun setupListeners() {
        val toolbar = findViewById<Toolbar>(R.id.toolBarDark)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        findViewById<ViewPager>(R.id.viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    val adapter = this@LibraryActivity.adapter
                    // The nullable cast turns a page the adapter does not hold into null, so
                    // refresh is simply skipped.
                    val item = adapter?.getPage(position) as TabFragment?
                    item?.refresh()
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
                override fun onPageScrollStateChanged(state: Int) = Unit
            })
    }

    private fun setupViews() {
        setSupportActionBar(findViewById(R.id.toolBarDark))
        findViewById<Toolbar>(R.id.toolBarDark).setTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.black_100
            )
        )
        findViewById<Toolbar>(R.id.toolBarDark).setNavigationIcon(R.drawable.ic_back)

        setTitle(R.string.library)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        val pages = FragmentPagerItems.with(this)
        // Titles and fragments are read in parallel by index, so the titles list must be at least
        // as long as the fragments list.
        for (i in 0 until AppConstants.INSTANCE.libraryTabFragments.size) {
            pages.add(
                AppConstants.INSTANCE.libraryTabTitles[i],
                AppConstants.INSTANCE.libraryTabFragments[i]
            )
        }

        adapter = FragmentPagerItemAdapter(supportFragmentManager, pages.create())
        findViewById<ViewPager>(R.id.viewpager).setAdapter(adapter)

        val viewPagerTab = findViewById<SmartTabLayout>(R.id.viewpagertab)
        viewPagerTab.setViewPager(findViewById(R.id.viewpager))
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // destroy their views.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 4
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.library_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.action_rescan) {
            // The rescan runs on the shared thread pool, and nothing is posted back to the UI when
            // it ends.
            ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The request is made on every onStart while permission is missing, and its answer comes
        // back in onRequestPermissionsResult.
        if (!Permissions.instance.hasStoragePermissions(this)) {
            Permissions.instance.requestPermissions(this@LibraryActivity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The request code and grant results are ignored, and the permission state is checked
        // again directly.
        if (Permissions.instance.hasStoragePermissions(this)) {
            MusicLibrary.getInstance().reloadLibrary()
            File(AppConstants.INSTANCE.appPath).mkdirs()
            File(AppConstants.INSTANCE.recordsPath).mkdirs()
            return
        } else {
            showPermissionDialog()
        }
    }

    fun openEffectScreen(track: Song) {
        val intent = Intent(this, EffectActivity::class.java)
        intent.putExtra("track", track)
        // When a popup is ready, the effect screen starts only after the popup closes. Otherwise,
        // a failed popup is reloaded for a later call and the screen starts at once.
        if (AdManager.isPopupReady()) {
            // Show popup with 50% probability
            if (Math.random() <= 0.5) {
                AdManager.setPopupListener(object : AdManager.PopupAdListener {
                    override fun onPopupLoaded() {}
                    override fun onPopupFailed() {}
                    override fun onPopupClosed() {
                        startActivity(intent)
                    }
                })
                AdManager.showPopup()
                // Returning here stops the intent from also being started below while the popup is
                // showing.
                return
            }
        } else if (AdManager.hasPopupFailed()) {
            AdManager.loadPopup()
        }
        startActivity(intent)
    }

    fun updateTitle(title: String) {
        setTitle(title)
    }

    fun resetTitle() {
        setTitle(R.string.library)
    }

    /**
     * Gives the default back behaviour, bypassing the override below, for a tab that has nothing
     * left to pop.
     */
    fun callSuperBackPressed() {
        super.onBackPressed()
    }

    /**
     * A tab in mode 0 leaves the activity through callSuperBackPressed, and a tab in mode 1 pops
     * its child back stack and resets the title. The current page must be a TabFragment, or the
     * non-null cast throws.
     */
    override fun onBackPressed() {
        if (adapter == null) {
            callSuperBackPressed()
        } else {
            val adapter = this.adapter
            val item = adapter!!.getPage(
                findViewById<ViewPager>(R.id.viewpager).currentItem
            ) as TabFragment
            item.handleBack()
        }
    }

    /**
     * Declared without inner, so the task holds no reference to the activity while it runs in the
     * background.
     */
    private class ScanTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            MusicLibrary.getInstance().reloadLibrary()
            return null
        }
    }
}
