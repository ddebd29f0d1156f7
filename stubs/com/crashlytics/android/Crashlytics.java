// Stand-in for Crashlytics (Fabric crash reporting), which no registry serves: the kit that
// MyApplication hands to Fabric.with. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
