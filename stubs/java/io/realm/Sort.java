// Stand-in for Realm Java (io.realm.Sort): not the real library.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
