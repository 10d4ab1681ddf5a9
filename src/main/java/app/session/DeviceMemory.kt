/*
 * Reports total device memory in whole megabytes through a static helper that queries the activity
 * service; instances only keep the given application as a context.
 */
package app.session

import android.app.ActivityManager
import android.app.Application
import android.content.Context

class DeviceMemory(context: Application) {

    val context: Context = context

    companion object {
        @JvmStatic
        fun getTotalMemoryMb(context: Context): Int {
            val systemService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            systemService.getMemoryInfo(memoryInfo)
            // Converts bytes to megabytes and drops any remainder, so 3221225472 bytes gives 3072.
            return (memoryInfo.totalMem / (1024 * 1024)).toInt()
        }
    }
}
