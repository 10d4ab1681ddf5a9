/*
 * ActivityHolder for MainActivity; the base class keeps the activity reference.
 */
package app.billing

import com.ixlevia.telmelix.visual.MainActivity

class MainActivityHolder(activity: MainActivity) : ActivityHolder(activity) {
    fun start() {}
}
