// Stand-in for the Superpowered player SDK, which no registry serves: the native library set-up
// that MyApplication calls once. The stand-in has no native part, so there is nothing to set up.
package com.superpowered.mediaplayer;

import android.content.Context;

public class SuperpoweredSource {

    public static void native_setup(Context context) {
    }
}
