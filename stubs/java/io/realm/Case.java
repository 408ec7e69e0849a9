// Stand-in for Realm Java (io.realm.Case): not the real library.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
