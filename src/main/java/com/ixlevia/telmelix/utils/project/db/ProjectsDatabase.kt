/*
 * Builds and hands out one shared Room database named "projects", created from the application
 * context, and exposes the project DAO from it. getDatabase uses double-checked locking: a
 * volatile read returns an existing instance without locking, and only callers that find it null
 * take the lock and build it. The builder registers the single migration from schema 1 to 2, so
 * databases still at version 1 are upgraded in place.
 */
package com.ixlevia.telmelix.utils.project.db

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixlevia.telmelix.core.AppCore
import app.project2.ProjectRepository

abstract class ProjectsDatabase : RoomDatabase() {

    abstract fun projectDao(): ProjectRepository

    companion object {
        @Volatile
        private var INSTANCE: ProjectsDatabase? = null
        private val LOCK = Any()

        /**
         * Existing rows get 0 in the new non-null column, since SQLite needs a default to add a
         * NOT NULL column to a table that already has rows.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Add the new column `contains_video` to the `projects` table
                db.execSQL("ALTER TABLE projects ADD COLUMN contains_video INT DEFAULT 0 not null")
            }
        }

        @JvmStatic
        fun getDatabase(): ProjectsDatabase {
            val instance = INSTANCE
            if (instance != null) {
                return instance
            }

            // The null check is repeated under the lock so a second thread that passed the first
            // check reuses the instance instead of building another.
            synchronized(LOCK) {
                return INSTANCE ?: run {
                    val newInstance = buildDatabase()
                    INSTANCE = newInstance
                    newInstance
                }
            }
        }

        private fun buildDatabase(): ProjectsDatabase {
            val appContext = AppCore.getAppContext()
            return Room.databaseBuilder(appContext, ProjectsDatabase::class.java, "projects")
                .addMigrations(MIGRATION_1_2)
                .build()
        }
    }
}
