// Stand-in for Fabric (io.fabric.sdk.android), written from its caller AppManager.initCrashlytics:
// Fabric.with(new Fabric.Builder(context).debuggable(false).kits(new Crashlytics()).build()).
// Not the published SDK; it keeps the kits it was given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric sInstance;

    private final Context mContext;
    private final boolean mDebuggable;
    private final List<Kit> mKits;

    private Fabric(Context context, boolean debuggable, List<Kit> kits) {
        mContext = context;
        mDebuggable = debuggable;
        mKits = kits;
    }

    /**
     * Makes the given instance the process-wide one, once; later calls return the first.
     */
    public static Fabric with(Fabric fabric) {
        if (sInstance == null) {
            synchronized (Fabric.class) {
                if (sInstance == null) {
                    sInstance = fabric;
                }
            }
        }
        return sInstance;
    }

    public static class Builder {
        private final Context mContext;
        private boolean mDebuggable;
        private List<Kit> mKits = Collections.emptyList();

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Builder kits(Kit... kits) {
            mKits = Collections.unmodifiableList(Arrays.asList(kits));
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, mDebuggable, mKits);
        }
    }
}
