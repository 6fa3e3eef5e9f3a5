// Stand-in for Fabric's Kit (io.fabric.sdk.android), written from its callers: AppManager hands a
// Crashlytics kit to Fabric.Builder.kits. Not the published SDK; nothing is reported anywhere.
package io.fabric.sdk.android;

/**
 * A component that Fabric starts.
 */
public abstract class Kit {
}
