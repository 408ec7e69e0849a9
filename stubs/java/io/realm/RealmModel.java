// Stand-in for Realm Java (io.realm.RealmModel): not the real library.
package io.realm;

public interface RealmModel {
}
