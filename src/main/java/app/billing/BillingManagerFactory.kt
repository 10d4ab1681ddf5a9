/*
 * Creates an IapBillingManager around a billing client that AppCore's downloader builds for the
 * given activity.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.billing.base.IapBillingManager
import com.ixlevia.telmelix.core.AppCore

/**
 * Фабрика для создания Billing Manager
 */
object BillingManagerFactory {
    /**
     * Lets Java callers invoke it as a static method.
     */
    @JvmStatic
    fun createBillingManager(activity: AppCompatActivity): BillingManager {
        return IapBillingManager(AppCore.getDownloader().createClient(activity))
    }
}
