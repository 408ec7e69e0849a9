// Stand-in for Realm Java (io.realm.RealmObject): not the real library.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
