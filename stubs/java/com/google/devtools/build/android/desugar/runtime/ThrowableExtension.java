package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugaring tool's runtime helper, which a build step put in place of
 * Throwable.printStackTrace() calls; it is not a library of its own. UpgradeManager calls it.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
