/*
 * Google implementation of BillingClientFactory.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.billing.base.AbstractIapClient
import com.ixlevia.telmelix.billing.google.GoogleIAPClient

class GoogleBillingClientFactory : BillingClientFactory {
    /**
     * Returns a new GoogleIAPClient on every call; nothing is cached.
     */
    override fun createClient(activity: AppCompatActivity): AbstractIapClient {
        return GoogleIAPClient(activity)
    }
}
