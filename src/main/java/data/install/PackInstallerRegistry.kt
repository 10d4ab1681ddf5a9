/*
 * Maps pack classes to their installers, filled with two defaults on first use; getInstaller
 * matches the exact class only, so a subclass gets null.
 */
package data.install

import com.ixlevia.telmelix.data.MusicPackage
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.data.PackItem

object PackInstallerRegistry {
    private val installers = mutableMapOf<Class<out PackItem<*>>, PackInstaller>()

    init {
        register(PSPackage::class.java, ZipPackInstaller())
        register(MusicPackage::class.java, MusicPackInstaller())
    }

    @JvmStatic
    fun <P: PackItem<*>> getInstaller(clz: Class<P>): PackInstaller? {
        return installers[clz]
    }

    @JvmStatic
    fun getPsInstaller(): PackInstaller = installers[PSPackage::class.java]!!


    @JvmStatic
    fun <P: PackItem<*>> register(clz: Class<P>, installer: PackInstaller) {
        // Replaces any installer already registered for that class.
        installers[clz] = installer
    }
}
