// Stand-in for Realm Java (io.realm.RealmMigration): not the real library. The stand-in never migrates.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
