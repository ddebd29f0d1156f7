/*
 * Cancels the dialog it belongs to when any of that dialog's buttons is pressed.
 */
package com.fenmero.voicechanger.UI.mystudio

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
