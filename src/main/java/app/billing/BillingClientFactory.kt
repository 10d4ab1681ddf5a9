/*
 * Contract for building an in-app purchase client tied to one activity.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import com.ixlevia.telmelix.billing.base.AbstractIapClient

interface BillingClientFactory {

    fun createClient(activity: AppCompatActivity): AbstractIapClient

}
