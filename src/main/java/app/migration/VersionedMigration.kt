/*
 * Base for a migration that carries its start and end versions.
 */
package app.migration

import app.database.MigrationContext

abstract class VersionedMigration(val startVersion: Int, val endVersion: Int) {
    abstract fun migrate(context: MigrationContext)
}
