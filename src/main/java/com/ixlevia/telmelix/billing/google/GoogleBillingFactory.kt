package com.ixlevia.telmelix.billing.google

import androidx.appcompat.app.AppCompatActivity
import billing.BillingFactory
import com.ixlevia.telmelix.billing.base.AbstractIapClient

class GoogleBillingFactory : BillingFactory {
  /**
   * Each call builds a new client bound to the given activity.
   */
  override fun createClient(activity: AppCompatActivity): AbstractIapClient {
    return GoogleIAPClient(activity)
  }
}
