/*
 * Tells whether the app registers the androidx.lifecycle process lifecycle initializer under the
 * androidx.startup initialization provider. It lists the package's providers, finds the startup
 * provider by class name, then loads that provider's metadata and looks for the initializer's key.
 * A missing provider, missing metadata, a missing key or a failed name lookup all lead to false.
 */
package app.session

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager

class StartupProviderChecker {
    companion object {
        @JvmStatic
        fun hasLifecycleInitializer(context: Application): Boolean {
            try {
                val packageManager = context.packageManager
                val packageName = context.packageName
                // Get all providers for this package
                val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS)
                val providers = packageInfo.providers
                // The providers array is null when the package declares no providers, and that
                // case ends in false.
                if (providers != null) {
                    for (provider in providers) {
                        if (provider.name == "androidx.startup.InitializationProvider") {
                            // Get full provider metadata
                            val providerInfo = packageManager.getProviderInfo(
                                ComponentName(packageName, provider.name),
                                PackageManager.GET_META_DATA
                            )
                            val metaData = providerInfo.metaData
                            // Check if ProcessLifecycleInitializer is registered
                            if (metaData != null && metaData.containsKey("androidx.lifecycle.ProcessLifecycleInitializer")) {
                                // Returns at the first match, so any later providers are not
                                // examined.
                                return true
                            }
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return false
        }
    }
}
