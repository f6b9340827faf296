// Stand-in for io.fabric.sdk.android.Kit (not served by Maven Central): the base type of Fabric kits.
package io.fabric.sdk.android;

public abstract class Kit {
}
