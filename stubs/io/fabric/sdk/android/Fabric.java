// Stand-in for the Fabric SDK (io.fabric), which no registry serves: "starts" the given kits,
// which in the stand-in do nothing, so nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
