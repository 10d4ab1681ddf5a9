/*
 * Models push-notification actions as a closed set of parcelable variants, each carrying a uid
 * plus its own payload and turning that payload into one UI step against a given
 * AppCompatActivity. A caller builds or unparcels one variant and calls process with a live
 * activity. Depending on the variant, that step starts an activity, shows a dialog fragment,
 * navigates inside a NavHostFragment, or hands off to a navigation or market helper. Several
 * variants finish the calling activity after starting the next screen, so process should run on
 * the activity meant to be replaced. OpenPackageInfo does its work in a coroutine on the
 * activity's lifecycleScope, so that work is cancelled if the activity is destroyed.
 */
package com.ixlevia.telmelix.push

import android.content.Intent
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import app.packs.BasePackManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Tag
import com.ixlevia.telmelix.main.GalleryActivity
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ContentRepository
import com.ixlevia.telmelix.utils.RemoteFeatureDialogHelper
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.utils.stats.StatsReporter
import com.ixlevia.telmelix.visual.MainActivity
import com.ixlevia.telmelix.visual.PackStoreDialog
import com.ixlevia.telmelix.visual.PresetActivity
import com.ixlevia.telmelix.visual.activities.ArtStylesSwipeyTabsActivity
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.fragment.PushEventDialog
import com.ixlevia.telmelix.visual.fragment.startscreen.StartScreenPresetsFragmentArgs
import com.ixlevia.telmelix.visual.PresetCategoriesActivity
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import logging.Logger2

/**
 * uid is open so that each Parcelize subclass redeclares it as a constructor property, which is
 * what gets it written to and read from the parcel.
 */
sealed class PushAction(open val uid: String) : Parcelable {

    /**
     * Implementations may start activities, add fragments or finish the activity, so the activity
     * passed in must still be usable.
     */
    abstract fun process(activity: AppCompatActivity)

    @Parcelize
    class OpenPreset(override val uid: String, val presetName: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            PresetActivity.start(activity, presetName, "PushPreset_v2")
        }
    }

    @Parcelize
    class OpenInstrument(override val uid: String, private val name: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            // The instrument name is recorded before the remote-feature step runs, so it is set
            // whatever that step then does.
            StatsReporter.instrumentName = name
            val instrumentInfo = InstrumentInfo.fromName(name)
            // startInstrument runs only as the callback given to showRemoteFeature, so whether and
            // when the instrument opens is decided by that helper.
            RemoteFeatureDialogHelper.showRemoteFeature(
                activity, instrumentInfo.operationId, instrumentInfo.name
            ) { startInstrument(instrumentInfo, activity) }
        }

        private fun startInstrument(instrumentInfo: InstrumentInfo, activity: AppCompatActivity) {
            // With skipOpenGallery the instrument's own activity opens and the caller stays.
            // Otherwise GalleryActivity gets the InstrumentInfo under "INSTRUMENT_INFO" plus the
            // same bundle, and the caller is finished.
            if (instrumentInfo.skipOpenGallery) {
                val intent = Intent(activity, instrumentInfo.intentClass)
                intent.putExtras(instrumentInfo.getBundle())
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, GalleryActivity::class.java)
                intent.putExtra("INSTRUMENT_INFO", instrumentInfo)
                intent.putExtras(instrumentInfo.getBundle())
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

    @Parcelize
    class OpenPackageInfo(override val uid: String, val packId: Int) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            activity.lifecycleScope.launch {
                val packManager = AppCore.getPackManager<PackItem<*>, Any>()
                // Suspends until initialization completes, so the first getPack lookup runs
                // against an initialized manager.
                packManager.awaitInitialization()
                // An unknown pack means the config may be outdated, so it is reloaded once
                if (packManager.getPack(packId) == null) {
                    AppCore.getPacksConfig().reset()
                    AppCore.getPacksConfig().load()
                }
                // This is the second lookup, made after the optional reload. If the pack is still
                // missing, the error is logged with uid and packId and nothing is shown.
                val pack = packManager.getPack(packId)
                if (pack == null) {
                    Logger2.error(java.lang.Exception("PushAction.OpenPackageInfo: pack not found"), "uid %s, packId %s", uid, packId)
                    return@launch
                }
                // The request and the numeric and boolean arguments are fixed, except the fifth
                // flag, which is true only when the caller is MainActivity.
                BasePackManager.attach(activity).showPackContentDialog(
                    PackDownloadRequest(pack, 0), 0, false, false, activity is MainActivity, null)
            }
        }
    }

    @Parcelize
    class OpenEventDialog(
        override val uid: String, val name: String, val description: String, val picUrl: String,
        val packIdList: IntArray
    ) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            // The whole action is handed to the dialog, which gets name, description, picUrl and
            // packIdList from it. The fragment tag is the dialog's simple class name.
            PushEventDialog.newInstance(this)
                .show(activity.supportFragmentManager, PushEventDialog::class.java.simpleName)
        }
    }

    @Parcelize
    class OpenTag(override val uid: String, private val tagId: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            // Tags can only be applied on MainActivity; from any other activity this action does
            // nothing.
            if (activity !is MainActivity) return
            // An unknown tagId falls back to a Tag built from ALL_FILTER, the localized "all"
            // label, an empty list and null, so onTagSelected always receives a tag.
            val tag = ContentRepository.getInstance().getPackById(tagId) ?: Tag(
                ContentRepository.ALL_FILTER, activity.getString(R.string.all), ArrayList(), null)
            activity.onTagSelected(tag, null)
        }
    }

    @Parcelize
    class OpenMarket(override val uid: String, private val packageName: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            ActivityNavigationHelper.openMarketPage(activity, packageName)
        }
    }

    @Parcelize
    class OpenBrowser(override val uid: String, private val url: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            ActivityNavigationHelper.openUrlChooser(activity, url)
        }
    }

    @Parcelize
    class OpenPresetCollection(override val uid: String, private val presetsSku: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            val navHost =
                activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            // Without a NavHostFragment at that id the presets screen opens on the SKU.
            if (navHost is NavHostFragment) {
                // The SKU travels as a navigation argument to the presets destination, so the
                // current activity stays and only the hosted fragment changes.
                val args = StartScreenPresetsFragmentArgs.Builder()
                    .setPresetsSku(presetsSku)
                    .build()
                navHost.navController.navigate(R.id.presets, args.toBundle())
            } else {
                PresetCategoriesActivity.startWithSku(activity, presetsSku)
            }
        }
    }

    @Parcelize
    class OpenArtCollageCategory(
        override val uid: String,
        private val categorySku: String
    ) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            // Finishing right after start replaces the caller with the art styles screen instead
            // of leaving it on the back stack.
            ArtStylesSwipeyTabsActivity.start(activity, categorySku)
            activity.finish()
        }
    }

    @Parcelize
    class OpenVideoEffectsCategory(
        override val uid: String,
        private val categorySku: String
    ) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            // Follows the gallery route of OpenInstrument for the "video_effects" instrument,
            // adding categorySku under "ACTIVE_CATEGORY_SKU" so the gallery opens on that
            // category. The caller is then finished.
            val instrument = InstrumentInfo.fromName("video_effects")
            val intent = Intent(activity, GalleryActivity::class.java)
                .putExtra("INSTRUMENT_INFO", instrument)
                .putExtra("ACTIVE_CATEGORY_SKU", categorySku)
                .putExtras(instrument.getBundle())
            activity.startActivity(intent)
            activity.finish()
        }
    }

    @Parcelize
    class OpenWhatsNew(override val uid: String) : PushAction(uid) {

        override fun process(activity: AppCompatActivity) {
            val tag = PackStoreDialog::class.java.simpleName
            // The dialog is added only when no fragment with this tag exists, so repeated pushes
            // do not stack copies.
            if (activity.supportFragmentManager.findFragmentByTag(tag) == null) {
                PackStoreDialog.newInstance()
                    .let {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state, where commit would throw. The cost is that the
                        // dialog may be missing after a state restore.
                        activity.supportFragmentManager.beginTransaction()
                            .add(it, tag)
                            .commitAllowingStateLoss()
                    }
            }
        }
    }
}
