// Stand-in for Realm Java (io.realm.RealmConfiguration): not the real library; it holds the settings. The
// encryption key is kept but unused: the stand-in's content is plain JSON.
package io.realm;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final byte[] key;
    final RealmMigration migration;
    final String assetFilePath;

    RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        key = b.key;
        migration = b.migration;
        assetFilePath = b.assetFilePath;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private byte[] key;
        private RealmMigration migration;
        private String assetFilePath;

        public Builder() {
        }

        /**
         * Accepts a null or empty name, which Realm rejects with IllegalArgumentException.
         */
        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * Accepts any key, even null or not 64 bytes long, where Realm throws
         * IllegalArgumentException.
         */
        public Builder encryptionKey(byte[] key) {
            this.key = key;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder assetFile(String assetFile) {
            assetFilePath = assetFile;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
