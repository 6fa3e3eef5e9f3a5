// Stand-in for Crashlytics (com.crashlytics.android), written from its caller
// AppManager.initCrashlytics, which hands a new Crashlytics() to Fabric. Not the published SDK;
// it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit. Crash reporting is not rebuilt: the kit does nothing.
 */
public class Crashlytics extends Kit {
}
