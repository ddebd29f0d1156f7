/*
 * Shared do-nothing dismiss handler registered on the language dialog, so dismissing it triggers
 * no extra action.
 */
package com.fenmero.voicechanger.UI.settings;

import android.content.DialogInterface;

final class NoOpDismissListener implements DialogInterface.OnDismissListener {
   public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
   }
}
