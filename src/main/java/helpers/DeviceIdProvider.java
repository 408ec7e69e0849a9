package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A stable id for this installation: a random UUID made on first use and kept in the default
 * SharedPreferences under RefDeviceId. G caches it in cachedId under lock.
 */
public final class DeviceIdProvider {
    public static final Object lock = new Object();
    public static String cachedId;

    public static String load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = preferences.getString("RefDeviceId", null);
        // Made only once; later calls find the stored id and return the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            preferences.edit().putString("RefDeviceId", id).commit();
        }
        return id;
    }
}
