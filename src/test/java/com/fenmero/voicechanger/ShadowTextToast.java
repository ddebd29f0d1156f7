package com.fenmero.voicechanger;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: on a device, Toast.makeText gives an app that targets SDK 28 a text view, which
 * ToastUtils restyles; Robolectric's toast has none. This one hands out a plain text view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    @Override
    protected View getView() {
        if (super.getView() == null) {
            setView(new TextView(RuntimeEnvironment.getApplication()));
        }
        return super.getView();
    }
}
