package com.fenmero.voicechanger.UI.library

import android.support.v4.app.h

abstract class TabFragment : h() {
    var mode: Int = 0
    var title: String = ""

    fun getLibraryActivity(): LibraryActivity {
        return m() as LibraryActivity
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
            p().b()
        }

    }

    /**
     * Returns early when m() is null, before getLibraryActivity casts it.
     */
    fun refresh() {
        if (m() == null) {
            return
        }
        if (mode == 0) {
            getLibraryActivity().resetTitle()
        } else {
            getLibraryActivity().updateTitle(title)
        }
    }

    override fun g() {
        super.g()
    }
}
