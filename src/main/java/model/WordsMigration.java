package model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

// The database is at its first schema version, so there is nothing to migrate.
public class WordsMigration implements RealmMigration {
    /**
     * A later schema version must add its steps here, keyed on oldVersion.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
