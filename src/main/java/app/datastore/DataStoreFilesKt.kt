/*
 * Builds the path filesDir/datastore/<name> from the application context; nothing is created on
 * disk.
 */
package app.datastore

import android.content.Context
import java.io.File

public fun Context.datastoreFile(fileName: String): File {
    return File(applicationContext.filesDir, "datastore/$fileName")
}
