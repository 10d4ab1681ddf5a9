/*
 * Carries a tab's page id, title text and fragment arguments.
 */
package app.pager

import android.os.Bundle

data class TabBundle(val uniqueId: Int, val tabText: String, val bundle: Bundle)
