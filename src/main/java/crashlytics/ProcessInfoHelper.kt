/*
 * Builds Crashlytics ProcessDetails records for this app's processes. getAppProcesses asks
 * ActivityManager for the running processes, keeps those with the app's uid, and flags as default
 * the one whose name equals the application's process name. findCurrentProcess takes the entry
 * whose pid matches this process. If there is none, it builds a record from the platform-reported
 * process name instead. The object keeps no state, so the calls can come in any order.
 */
package crashlytics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport

object ProcessInfoHelper {
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): CrashlyticsReport.Session.Event.Application.ProcessDetails =
        CrashlyticsReport.Session.Event.Application.ProcessDetails
            .builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()

    /**
     * API 33+ reads the name from Process, 28–32 from Application, and older versions get an empty
     * string; a null from Application also becomes empty.
     */
    private fun getCurrentProcessName(): String =
        when {
            Build.VERSION.SDK_INT >= 33 -> Process.myProcessName()
            Build.VERSION.SDK_INT >= 28 -> Application.getProcessName() ?: ""
            else -> ""
        }

    /**
     * Passes no default flag through, so the result always has isDefaultProcess false.
     */
    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int,
    ): CrashlyticsReport.Session.Event.Application.ProcessDetails = buildProcessInfo(processName, pid, importance)

    fun getAppProcesses(context: Context): List<CrashlyticsReport.Session.Event.Application.ProcessDetails> {
        val packageName = context.applicationInfo.processName
        val uid = context.applicationInfo.uid
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing ActivityManager or a null process list becomes an empty list, which makes
        // findCurrentProcess use its fallback.
        val running = manager?.runningAppProcesses.orEmpty()

        // Null entries are dropped, and only processes running under this app's uid are kept.
        return running
            .filterNotNull()
            .filter { it.uid == uid }
            .map { proc ->
                CrashlyticsReport.Session.Event.Application.ProcessDetails
                    .builder()
                    .setProcessName(proc.processName)
                    .setPid(proc.pid)
                    .setImportance(proc.importance)
                    .setDefaultProcess(proc.processName == packageName)
                    .build()
            }
    }

    fun findCurrentProcess(context: Context): CrashlyticsReport.Session.Event.Application.ProcessDetails {
        val pid = Process.myPid()
        // The fallback record keeps the real pid but has importance 0 and isDefaultProcess false.
        return (
            getAppProcesses(context).find { it.pid == pid }
                ?: buildProcessInfo(getCurrentProcessName(), pid)
        )
    }
}
