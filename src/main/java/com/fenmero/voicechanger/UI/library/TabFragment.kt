package com.fenmero.voicechanger.UI.library

import android.support.v4.app.Fragment
import android.view.View
import java.util.HashMap

abstract class TabFragment : Fragment() {
    var mode: Int = 0
    var title: String = ""
    private var viewCache: HashMap<Int, View?>? = null

    fun getLibraryActivity(): LibraryActivity {
        return activity as LibraryActivity
    }

    /**
     * Mode 0 leaves the activity and mode 1 returns to mode 0. Other modes ignore Back.
     */
    fun handleBack() {
        if (mode == 0) {
            getLibraryActivity().callSuperBackPressed()
            return
        } else if (mode == 1) {
            mode = 0
            getLibraryActivity().resetTitle()
            childFragmentManager.popBackStack()
        }

    }

    /**
     * Returns early when activity is null, before getLibraryActivity casts it.
     */
    fun refresh() {
        if (activity == null) {
            return
        }
        if (mode == 0) {
            getLibraryActivity().resetTitle()
        } else {
            getLibraryActivity().updateTitle(title)
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks a view up once in the fragment's root view and remembers it; a miss is looked up again
    open fun getViewById(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        cache[viewId]?.let { return it }
        val view = view?.findViewById<View>(viewId) ?: return null
        cache[viewId] = view
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
