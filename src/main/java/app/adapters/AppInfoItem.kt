/*
 * Fills a row with the running app's label and a formatted version string. Both are read from the
 * PackageManager on each bind rather than stored on the item.
 */
package app.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import app.resources.ResourceIds2
import app.ui.binding.ItemImageTextBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * Shows the application label and its version name.
 */
class AppInfoItem : AbstractBindingItem<ItemImageTextBinding>() {

    override val type: Int = AppInfoItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemImageTextBinding {
        return ItemImageTextBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ItemImageTextBinding, payloads: List<Any>) {
        val context = binding.root.context

        binding.title.text = getAppLabel(context)
        binding.subtitle.text = context.getString(ResourceIds2.versionFormat, getVersionName(context))
    }

    private fun getAppLabel(context: Context): CharSequence {
        return context.packageManager.getApplicationLabel(context.applicationInfo)
    }

    /**
     * Looks up this app's own package with no extra flags. If the lookup throws
     * NameNotFoundException the version is an empty string, and a package without a versionName
     * yields null.
     */
    private fun getVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
