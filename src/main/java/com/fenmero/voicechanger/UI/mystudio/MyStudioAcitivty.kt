package com.fenmero.voicechanger.UI.mystudio

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.fenmero.model.Playlist
import com.fenmero.playback.PlaybackQueue
import com.fenmero.voicechanger.R
import com.fenmero.voicechanger.UI.effectscreen.EffectActivity
import com.fenmero.voicechanger.media.model.Song
import com.fenmero.voicechanger.util.AppConstants
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.superpowered.mediaplayer.SuperpoweredPlayer
import org.greenrobot.eventbus.EventBus

/**
 * My Studio: the recordings and the effected files, one tab each. A long press on a row switches
 * the toolbar to the multi-select one (count, select all, delete); Back or a page change leaves
 * select mode. Tapping a row plays it in this screen's player.
 */
class MyStudioAcitivty : AppCompatActivity() {
    private var adapter: FragmentPagerItemAdapter? = null
    private var player: SuperpoweredPlayer? = null

    private val toolBarDark: Toolbar get() = findViewById(R.id.toolBarDark)
    private val toolBarMultiSelect: Toolbar get() = findViewById(R.id.toolBarMultiSelect)
    private val selectAllCheckBox: AppCompatCheckBox get() = findViewById(R.id.selectAllCheckBox)
    private val viewPager: ViewPager get() = findViewById(R.id.viewpager)

    /**
     * The rows animate the current track's icon while this is true.
     */
    val isMediaPlaying: Boolean
        get() = player?.isPlaying ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)
        setSupportActionBar(toolBarDark)
        toolBarDark.setTitleTextColor(ContextCompat.getColor(this, R.color.black_100))
        toolBarDark.setNavigationIcon(R.drawable.ic_back)
        toolBarDark.setNavigationOnClickListener { onBackPressed() }
        setTitle(R.string.my_studio)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        toolBarMultiSelect.inflateMenu(R.menu.studio_select_menu)
        toolBarMultiSelect.setOnMenuItemClickListener { item -> currentPage()?.handleMenuItem(item.itemId) ?: false }
        selectAllCheckBox.setOnClickListener { currentPage()?.onSelectAllChanged(selectAllCheckBox.isChecked) }

        val pages = FragmentPagerItems.with(this)
        for (i in 0 until AppConstants.INSTANCE.studioTabFragments.size) {
            pages.add(AppConstants.INSTANCE.studioTabTitles[i], AppConstants.INSTANCE.studioTabFragments[i])
        }
        adapter = FragmentPagerItemAdapter(supportFragmentManager, pages.create())
        viewPager.adapter = adapter
        findViewById<SmartTabLayout>(R.id.viewpagertab).setViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Select mode belongs to the page it started on, so a page change ends it everywhere.
            override fun onPageSelected(position: Int) {
                for (i in 0 until adapter!!.count) {
                    (adapter!!.getPage(i) as BaseStudioFragment?)?.exitSelectMode()
                }
                showNormalToolbar()
            }
        })
        player = SuperpoweredPlayer(this)
    }

    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }

    private fun currentPage(): BaseStudioFragment? {
        return adapter?.getPage(viewPager.currentItem) as BaseStudioFragment?
    }

    fun openEffect(track: Song) {
        val intent = Intent(this, EffectActivity::class.java)
        intent.putExtra("track", track)
        startActivity(intent)
    }

    /**
     * Tapping the current track pauses or resumes it; any other track becomes the current one of
     * the queue and plays from its start.
     */
    fun playTrack(track: Song, tracks: ArrayList<Song>) {
        val player = player ?: return
        if (track.id == PlaybackQueue.INSTANCE.currentTrackId && track.path == player.path) {
            if (player.isPlaying) player.pause() else player.play()
        } else {
            PlaybackQueue.INSTANCE.setQueue(track, tracks)
            player.setPath(track.path)
            player.play()
        }
        // The lists mark the current track and its playing state.
        EventBus.getDefault().post(Playlist())
    }

    fun updateSelection(count: Int, allSelected: Boolean) {
        updateSelectedCount(count)
        selectAllCheckBox.isChecked = allSelected
    }

    fun updateSelectedCount(count: Int) {
        findViewById<TextView>(R.id.selectedCountText).text = getString(R.string.selected_count, count)
    }

    fun showMultiSelectToolbar() {
        toolBarDark.visibility = View.GONE
        toolBarMultiSelect.visibility = View.VISIBLE
    }

    fun showNormalToolbar() {
        toolBarMultiSelect.visibility = View.GONE
        toolBarDark.visibility = View.VISIBLE
        selectAllCheckBox.isChecked = false
    }

    /**
     * Lets the pages leave the screen without re-entering the overridden onBackPressed.
     */
    fun callSuperOnBackPressed() {
        super.onBackPressed()
    }

    // The current page leaves select mode first, and calls callSuperOnBackPressed when not in it.
    override fun onBackPressed() {
        val page = currentPage()
        if (page == null) {
            super.onBackPressed()
        } else {
            page.handleBackPressed()
        }
    }
}
