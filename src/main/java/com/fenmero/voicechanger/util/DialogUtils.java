package com.fenmero.voicechanger.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.b_2;

import com.fenmero.voicechanger.R;

public class DialogUtils {
    /**
     * yesListener runs on the R.string.ok button; the R.string.cancel button only cancels the
     * dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener) {
        b_2.a_2 builder = new b_2.a_2(context);
        builder.b(message).a(title).a(R.string.ok, yesListener).b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        b_2 alertDialog = builder.b();
        alertDialog.show();
    }
}
