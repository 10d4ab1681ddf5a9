/*
 * Contract for one migration action applied to a MigrationContext.
 */
package app.migration

import app.database.MigrationContext

interface MigrationStep {
    fun migrate(context: MigrationContext)
}
