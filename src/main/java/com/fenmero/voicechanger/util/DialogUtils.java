/*
 * Shows a two-button confirmation dialog in the given context, where OK runs the caller's listener
 * and Cancel only cancels the dialog.
 */
package com.fenmero.voicechanger.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenmero.voicechanger.R;

public class DialogUtils {
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title).setPositiveButton(R.string.ok, yesListener).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The cancel button has its own listener, so yesListener hears only about OK.
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
