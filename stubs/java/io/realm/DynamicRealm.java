// Stand-in for Realm Java (io.realm.DynamicRealm): not the real library; only the type that RealmMigration names.
package io.realm;

public class DynamicRealm {
}
