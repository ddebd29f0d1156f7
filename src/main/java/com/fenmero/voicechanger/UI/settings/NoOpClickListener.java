/*
 * Shared do-nothing click handler, used as the language dialog's cancel button, which closes the
 * dialog without changing anything.
 */
package com.fenmero.voicechanger.UI.settings;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   @Override
   public final void onClick(DialogInterface dialogInterface, int i) {
   }
}
