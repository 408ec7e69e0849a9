package util;

import android.content.Context;

import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory that the app's Volley HTTP stack is built with: the platform default.
 */
public final class SocketFactoryProvider {
    /**
     * context is unused; every call returns the platform default.
     */
    public static SSLSocketFactory get(Context context) {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
