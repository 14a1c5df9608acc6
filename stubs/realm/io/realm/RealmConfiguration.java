// Stand-in for io.realm.RealmConfiguration (Realm 0.87): names the Realm file of the in-memory store.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    /**
     * The store lives in memory for the life of the process, so it never meets a file of an older
     * schema: schemaVersion and deleteRealmIfMigrationNeeded have nothing to migrate or delete.
     */
    public static class Builder {
        private final File folder;
        private String name = "default.realm";

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, name).getAbsolutePath());
        }
    }
}
