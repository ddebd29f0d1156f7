/*
 * Shows toasts from a string resource or from literal text, at short length, long length or a
 * caller-given duration. Each call builds a new toast and sets the bg_toast drawable as the
 * background of that toast's default view.
 */
package com.fenmero.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fenmero.voicechanger.R;

public final class ToastUtils {
    public static final ToastUtils instance = new ToastUtils();

    /**
     * Resource variant with the short duration. It uses the default view that makeText builds, so
     * the custom background is the only styling applied.
     */
    public final void showResourceShort(Context context, int textResId) {
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_SHORT);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    /**
     * The duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public final void showResource(Context context, int textResId, int duration) {

        Toast toast = Toast.makeText(context, textResId, duration);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    /**
     * Literal-text variant with the long duration. The text is shown exactly as given.
     */
    public final void showTextLong(Context context, String str) {

        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    /**
     * Literal-text variant whose duration the caller chooses, with the same background styling as
     * the others.
     */
    public final void showText(Context context, String str, int duration) {
        Toast toast = Toast.makeText(context, str, duration);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    /**
     * Resource variant with the long duration, which otherwise matches showResourceShort.
     */
    public final void showResourceLong(Context context, int textResId) {
        Toast toast = Toast.makeText(context, textResId, Toast.LENGTH_LONG);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_toast);
        toast.show();
    }

    private ToastUtils() {
    }
}
