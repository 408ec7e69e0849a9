// Stand-in for Realm Java (io.realm.internal.Util): not the real library.
package io.realm.internal;

public class Util {
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
