// Stand-in for the Fabric SDK (io.fabric), which no registry serves: a kit that Fabric.with
// starts. The stand-in kits do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
