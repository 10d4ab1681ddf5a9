/*
 * Base for a migration that carries its start and end versions.
 */
package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

abstract class VersionedMigration(val startVersion: Int, val endVersion: Int) {
    abstract fun migrate(context: SupportSQLiteDatabase)
}
