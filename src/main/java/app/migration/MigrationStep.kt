/*
 * Contract for one migration action applied to a database.
 */
package app.migration

import androidx.sqlite.db.SupportSQLiteDatabase

interface MigrationStep {
    fun migrate(context: SupportSQLiteDatabase)
}
