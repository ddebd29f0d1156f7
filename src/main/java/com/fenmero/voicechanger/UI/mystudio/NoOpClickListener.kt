/*
 * Handles a dialog button press by doing nothing, so the dialog's own behaviour applies.
 */
package com.fenmero.voicechanger.UI.mystudio

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
