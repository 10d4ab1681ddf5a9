package crashlytics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport

object ProcessInfoHelper {
    /**
     * The defaults are pid 0, importance 0 and not the default process, so callers that omit them
     * get placeholder values rather than real ones.
     */
    fun buildProcessInfo(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): CrashlyticsReport.e_2.d_2.a_2.c_2 =
        CrashlyticsReport.e_2.d_2.a_2.c_2
            .a()
            .e(processName)
            .d(pid)
            .c(importance)
            .b(isDefaultProcess)
            .a()

    /**
     * Below API 28 no platform call is used here, so the name is an empty string.
     */
    private fun getCurrentProcessName(): String =
        when {
            Build.VERSION.SDK_INT >= 33 -> Process.myProcessName()
            // getProcessName may give null; it is mapped to an empty string.
            Build.VERSION.SDK_INT >= 28 -> Application.getProcessName() ?: ""
            else -> ""
        }

    fun createProcessInfo(
        processName: String,
        pid: Int,
        importance: Int,
    ): CrashlyticsReport.e_2.d_2.a_2.c_2 = buildProcessInfo(processName, pid, importance)

    fun getAppProcesses(context: Context): List<CrashlyticsReport.e_2.d_2.a_2.c_2> {
        val packageName = context.applicationInfo.processName
        val uid = context.applicationInfo.uid
        // With no ActivityManager or a null process list, the result is an empty list, not an
        // exception.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val running = manager?.runningAppProcesses.orEmpty()

        return running
            .filterNotNull()
            .filter { it.uid == uid }
            .map { proc ->
                CrashlyticsReport.e_2.d_2.a_2.c_2
                    .a()
                    .e(proc.processName)
                    .d(proc.pid)
                    .c(proc.importance)
                    .b(proc.processName == packageName)
                    .a()
            }
    }

    /**
     * If no listed process matches Process.myPid(), for example when the list is empty, an entry
     * is built instead. That entry has importance 0 and is not marked default.
     */
    fun findCurrentProcess(context: Context): CrashlyticsReport.e_2.d_2.a_2.c_2 {
        val pid = Process.myPid()
        return (
            getAppProcesses(context).find { it.c() == pid }
                ?: buildProcessInfo(getCurrentProcessName(), pid)
        )
    }
}
