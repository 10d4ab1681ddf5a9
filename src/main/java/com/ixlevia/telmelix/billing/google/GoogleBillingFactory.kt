/*
 * Implements the billing client factory by returning a new GoogleIAPClient for the given activity
 * on every call.
 */
package com.ixlevia.telmelix.billing.google

import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingClientFactory
import com.ixlevia.telmelix.billing.base.AbstractIapClient

class GoogleBillingFactory : BillingClientFactory {
  override fun createClient(activity: AppCompatActivity): AbstractIapClient {
    return GoogleIAPClient(activity)
  }
}
