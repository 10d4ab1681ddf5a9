/*
 * Asks EGL14 for one frame-buffer config with 8-bit red, green, blue and alpha sizes, set surface
 * and renderable types, and an extra pair when recordable. chooseConfig builds that list through
 * buildAttribList, wraps the first native result in EglConfig, and returns null when the call
 * fails.
 */
package app.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.util.Log
import app.egl2.EglConfig
import app.egl2.EglDisplay
import app.egl2.alphaSize
import app.egl2.blueSize
import app.egl2.es3Bit
import app.egl2.greenSize
import app.egl2.none
import app.egl2.one
import app.egl2.redSize
import app.egl2.renderableTypeAttr
import app.egl2.surfaceTypeAttr
import app.egl2.version4
import app.egl2.version4b

open class EglConfigChooser {

    fun chooseConfig(display: EglDisplay, version: Int, recordable: Boolean): EglConfig? {
        val attribList = buildAttribList(version, recordable)
        val config: Array<EglConfig?> = arrayOfNulls(1)
        val numConfigs = IntArray(1)
        val configs = arrayOfNulls<EGLConfig>(1)
        // configs holds one slot, so at most one native config is requested and written back.
        var succeed = EGL14.eglChooseConfig(
            display.native,
            attribList, 0, configs, 0, configs.size,
            numConfigs, 0
        )
        if (succeed) {
            for (i in config.indices) {
                config[i] = if (configs[i] == null) null else EglConfig(configs[i]!!)
            }
        }
        if (!succeed) {
            Log.w("EglConfigChooser", "Unable to find RGB8888 / $version EGLConfig")
            return null
        }
        return config[0]
    }

    /**
     * Version 3 or higher adds es3Bit to version4 for the renderable type, and lower versions use
     * version4 alone. When recordable is false, the extra pair becomes none and 0.
     */
    fun buildAttribList(version: Int, recordable: Boolean) =
        intArrayOf(
            alphaSize, 8,
            blueSize, 8,
            greenSize, 8,
            redSize, 8,
            surfaceTypeAttr, version4b or one,
            renderableTypeAttr, if (version >= 3) version4 or es3Bit else version4,
            if (recordable) 0x3142 else none, if (recordable) 1 else 0,
            none
        )

    companion object
}
