package multidex;

import android.content.Context;

import java.io.File;

/**
 * Multidex setup. The VMs the app runs on (ART) load every dex file of the APK themselves, so
 * there is nothing to install.
 */
public final class MultiDexSupport {
    public static final boolean vmHasSupport = true;

    /**
     * Does nothing and ignores its arguments, since ART has already loaded every dex.
     */
    public static void install(Context context, File sourceApk, File dataDir) {
    }
}
