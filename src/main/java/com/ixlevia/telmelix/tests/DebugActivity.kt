/*
 * Hosts a debug screen where onClick sends each button id to a one-off diagnostic task. The tasks
 * run content tests named in a bundled asset, write pack descriptors as C declaration text, send
 * sample content stats, fill a grid with scatter brush thumbnails, or restart MainActivity with a
 * sample push action. Document picker results arrive in companion helpers that take the activity
 * as an argument. The recycler view is looked up in onCreate, and the grid action depends on it.
 */
package com.ixlevia.telmelix.tests

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.push.PushAction
import com.ixlevia.telmelix.push.PushAction.OpenArtCollageCategory
import com.ixlevia.telmelix.push.PushAction.OpenBrowser
import com.ixlevia.telmelix.push.PushAction.OpenEventDialog
import com.ixlevia.telmelix.push.PushAction.OpenInstrument
import com.ixlevia.telmelix.push.PushAction.OpenMarket
import com.ixlevia.telmelix.push.PushAction.OpenPackageInfo
import com.ixlevia.telmelix.push.PushAction.OpenPreset
import com.ixlevia.telmelix.push.PushAction.OpenPresetCollection
import com.ixlevia.telmelix.push.PushAction.OpenTag
import com.ixlevia.telmelix.push.PushAction.OpenVideoEffectsCategory
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.NavigationEvent
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import com.ixlevia.telmelix.utils.packs.marketing.visual.PackEventActivity
import com.ixlevia.telmelix.utils.stats.ContentStatsHandler
import com.ixlevia.telmelix.utils.stats.PureAnalytics
import com.ixlevia.telmelix.utils.stats.analytics.presets.mapping.PresetMappingTask
import com.ixlevia.telmelix.visual.MainActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager
import app.adapter.MiniaturesAdapter
import app.debug.EffectsTest
import app.debug.FiltersTest
import app.debug.FramesTest
import app.debug.LocaleStringsExporter
import app.debug.BelnebexTest
import app.debug.RandomEffectsTest
import app.debug.ShapesTest
import app.debug.StickersTest
import app.debug.TextureTest
import logging.Logger2
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Vector

class DebugActivity : AppCompatActivity() {

    private var pendingViewId = 0
    /**
     * Null until onCreate assigns it; setupScatterBrushGrid dereferences it with !!, so that
     * action relies on the layout having R.id.recycler_view.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started; the callback passes a null uri on through when the picker is
     * cancelled.
     */
    private val pickFileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        applyMappingFromUri(this, uri)
    }

    /**
     * The callback receives the tree uri of a chosen folder, or null when the picker is dismissed.
     */
    private val exportFolderLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            onExportFolderPicked(this, uri)
        }

    companion object {
        private val REQUEST_CODE = 200

        /**
         * Binds a new PresetMappingTask to the layout's progress bar and the picked document; a
         * null uri from a cancelled pick does nothing.
         */
        private fun applyMappingFromUri(activity: DebugActivity, uri: Uri?) {
            if (uri != null) {
                PresetMappingTask().bind(activity.findViewById<ProgressBar>(R.id.progress_bar), uri)
            }
        }

        /**
         * The permission is taken through FileIOTools before the uri string is saved under
         * EXPORTED_PRESETS_FOLDER_URI, and nothing is written for a null pick.
         */
        private fun onExportFolderPicked(activity: DebugActivity, uri: Uri?) {
            if (uri != null) {
                FileIOTools.takePersistableUriPermission(activity, uri)
                AppCore.getPreferences().putString("EXPORTED_PRESETS_FOLDER_URI", uri.toString())
            }
        }
    }

    private fun stubAction0() {}

    private fun stubAction1() {}

    private fun stubAction2() {}

    private fun stubAction3() {}

    private fun stubAction4() {}

    private fun stubAction5() {}

    private fun stubAction6() {}

    private fun stubAction7() {}

    private fun stubAction8() {}

    private fun stubAction9() {}

    private fun stubAction10() {}

    /**
     * Passes -1 as the pack id extra, and finishing afterwards means Back from PackEventActivity
     * does not return to this screen.
     */
    private fun openPackEvents() {
        val intent = Intent(this, PackEventActivity::class.java)
        intent.putExtra("EXTRA_KEY_PACK_ID", -1)
        startActivity(intent)
        finish()
    }

    /**
     * Reads the stats.review asset. The first line names a content type, and each later non-empty
     * line is trimmed and parsed as an id. For lines "filters", " 12", "", "x" the type is filters
     * and the items are [12]: the blank line is skipped and "x" is logged. An empty asset returns
     * at once, and an unknown type or an empty id list runs nothing. Of the tests, only
     * StickersTest also receives this activity.
     */
    private fun processReviewStats() {
        var inputStreamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        try {
            inputStreamReader = InputStreamReader(assets.open("stats.review"))
            reader = BufferedReader(inputStreamReader)
            val type = reader.readLine() ?: return
            val items = ArrayList<Int>()
            var line = reader.readLine()
            while (line != null) {
                if (line.isNotEmpty()) {
                    try {
                        items.add(line.trim { it <= ' ' }.toInt())
                    } catch (nfe: NumberFormatException) {
                        Logger2.debug("::::Couldn't parse to int: $line")
                    }
                }
                line = reader.readLine()
            }
            if (items.isNotEmpty()) {
                when (type) {
                    "stickers" -> StickersTest(this, items).run()
                    "effects" -> EffectsTest(items).run()
                    "filters" -> FiltersTest(items).run()
                    "frames" -> FramesTest(items).run()
                    "shapes" -> ShapesTest(items).run()
                    "belnebex" -> BelnebexTest(items).run()
                    "textures" -> TextureTest(items).run()
                }
            }
        } catch (e: IOException) {
            // Reached when the asset cannot be opened or read, for example when stats.review is
            // not bundled, since AssetManager.open throws FileNotFoundException; the message is
            // shown as a long toast.
            AppToast.show(this, e.message!!, 80, AppToast.Duration.LONG)
        } finally {
            // Close errors are ignored
            try {
                inputStreamReader?.close()
            } catch (e: IOException) {
            }
            // This close has its own try, so the buffered reader is still closed when closing the
            // inner reader threw.
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Starts MainActivity with the ACTION_CLICK_ON_PUSH action and the action stored as the
     * PUSH_ACTION extra. For putExtra to accept it, PushAction must be Parcelable or Serializable.
     * NEW_TASK with CLEAR_TOP brings an existing MainActivity forward and drops the activities
     * above it, and this screen then finishes.
     */
    private fun launchPushAction(action: PushAction) {
        val intent = Intent(this, MainActivity::class.java)
        intent.setAction("ACTION_CLICK_ON_PUSH")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("PUSH_ACTION", action)
        startActivity(intent)
        finish()
    }
    /**
     * Each create*Action factory returns a fixed sample action with "123" as its first argument;
     * only the event dialog factory reads resources and pack data.
     */
    private fun createPresetAction(): PushAction {
        return OpenPreset("123", "0187_E_60")
    }

    private fun createVideoEffectsAction(): PushAction {
        return OpenVideoEffectsCategory("123", "romantic")
    }

    private fun createArtCollageAction(): PushAction {
        return OpenArtCollageCategory("123", "movie")
    }

    private fun createEventDialogAction(): PushAction {
        val packName = resources.getString(R.string.pack_name_unlockall_upd1)
        val shortDescription = resources.getString(R.string.pack_desc_unlockall_upd1)
        // Uses whatever the pack manager returns for 13 when the button is tapped, so the dialog's
        // pack list can differ from one tap to the next.
        val packIds = AppCore.getPackManager<PackItem<*>, Any>().getPackIds(13)
        return OpenEventDialog("123", packName, shortDescription, "http://cdn.banners.example/ps_banners/filters1.jpg", packIds)
    }

    private fun createBrowserAction(): PushAction {
        return OpenBrowser("123", "http://cdn.banners.example/ps_banners/filters1.jpg")
    }

    private fun createTagAction(): PushAction {
        return OpenTag("123", "love")
    }

    private fun createPackageInfoAction(): PushAction {
        return OpenPackageInfo("123", 82)
    }

    private fun createInstrumentAction(): PushAction {
        return OpenInstrument("123", "effects")
    }

    private fun createMarketAction(): PushAction {
        return OpenMarket("123", "com.ixlevia.posters")
    }

    private fun createPresetCollectionAction(): PushAction {
        return OpenPresetCollection("123", "overlay")
    }

    /**
     * Writes <sku>.txt to the external storage root as C declarations: a SIZE constant, a SKU
     * define, then name and size arrays built together from fileNames and sizes. For sku "abc"
     * with files a.png (10) and b.png (20), the arrays are PACK_NAMES_ABC[] listing "a.png",
     * "b.png" and PACK_SIZES_ABC [] listing 10, 20, each entry followed by a comma. The cast to
     * PackageDescriptor is outside the try, so a pack of another type throws to the caller.
     */
    private fun exportPackDescriptor(packId: Int) {
        val packItem = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        val packDescriptor = packItem.item as PackageDescriptor
        val namesConfig = StringBuffer()
        val sizesConfig = StringBuffer()
        namesConfig.append("static const char* PACK_NAMES_" + packItem.sku.uppercase(Locale.getDefault()) + "[] = {\n")
        sizesConfig.append("static const int PACK_SIZES_" + packItem.sku.uppercase(Locale.getDefault()) + " [] = {")
        // sizes is read at every index of fileNames, so it must be at least as long.
        for (i in 0 until packDescriptor.fileNames.size) {
            namesConfig.append("\"" + packDescriptor.fileNames[i] + "\", \n")
            sizesConfig.append(packDescriptor.sizes[i].toString() + ",\n")
        }
        namesConfig.append("};")
        sizesConfig.append("};")
        val sdcard = Environment.getExternalStorageDirectory()
        Logger2.debug("::::path: %s", sdcard.absolutePath)

        //Get the text file
        val file = File(sdcard, packItem.sku + ".txt")
        // Any exception from opening or writing the file is only logged, so a failed export shows
        // nothing on screen.
        try {
            val outputStream = java.io.FileOutputStream(file)
            var outputData = ("static const int " + packItem.sku.uppercase(Locale.getDefault()) + "_SIZE = " + packItem.size + ";")
            outputStream.write(outputData.toByteArray(kotlin.text.Charsets.UTF_8), 0, outputData.length)
            // Two newline bytes separate each declaration block from the next.
            outputStream.write('\n'.code)
            outputStream.write('\n'.code)
            outputData = ("#define " + packItem.sku.uppercase(Locale.getDefault()) + "_SKU \"" + packItem.sku + "\";")
            outputStream.write(outputData.toByteArray(kotlin.text.Charsets.UTF_8), 0, outputData.length)
            outputStream.write('\n'.code)
            outputStream.write('\n'.code)
            outputStream.write(namesConfig.toString().toByteArray(kotlin.text.Charsets.UTF_8), 0, namesConfig.length)
            outputStream.write('\n'.code)
            outputStream.write('\n'.code)
            outputStream.write(sizesConfig.toString().toByteArray(kotlin.text.Charsets.UTF_8), 0, sizesConfig.length)
            outputStream.close()
            Logger2.debug("::::Done")
        } catch (e: Exception) {
            Logger2.debug("::::Error: $e")
        }
    }

    private fun exportPackDescriptors() {
        // The two pack ids are exported in order, and each writes its own file named after its
        // sku.
        val packIds = intArrayOf(64, 72)
        for (i in packIds.indices) {
            exportPackDescriptor(packIds[i])
        }
    }

    private fun sendContentStats() {
        try {
            // Sends five fixed ids with the fixed arguments 2 and -1; failures are printed to
            // standard output, not to Logger2.
            val items = intArrayOf(360, 294, 546, 417, 287)
            ContentStatsHandler.send(2, -1, items)
        } catch (e: Exception) {
            println("::::Error: $e")
        }
    }

    private fun setupScatterBrushGrid() {
        val miniatures = Vector<Miniature>()
        // Each number is offset by 99 before lookup, so -1 requests brush 98 and 22 requests 121.
        // Numbers with no brush are printed and skipped, and the rest keep their listed order.
        val items = intArrayOf(-1, 10, 12, 13, 11, 1, 4, 2, 15, 8, 3, 14, 7, 9, 5, 6, 22, 21)
        for (item in items) {
            val b = BitmapBrushManager.getInstance().getBrush(item + 99)
            if (b == null) {
                println(item)
                continue
            }
            miniatures.add(b)
        }
        val adapter = MiniaturesAdapter(this, miniatures, 16, PSApplication.getItemSize())
        // With five columns, the up to 18 brushes fill at most four rows.
        recyclerView!!.layoutManager = GridLayoutManager(this, 5)
        recyclerView!!.adapter = adapter
    }

    private fun setBannerText() {
        val bannerText: TextView = findViewById(R.id.anchor_view)
        // Reads the same NavigationEvent history that resetDataStore clears.
        bannerText.text = NavigationEvent.getHistory()
    }

    private fun resetDataStore() {
        NavigationEvent.clearHistory()
    }

    private fun requestStoragePermission() {
        // The clicked id is recorded before the picker opens, and the picked document is
        // delivered to the registered launcher.
        pendingViewId = R.id.pick_file
        pickFileLauncher.launch(arrayOf("*/*"))
    }

    /**
     * Only inflates the layout and caches the recycler view; every action waits for onClick.
     */
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_debug)
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun runDebugTask() {
        RandomEffectsTest().run()
    }

    /**
     * Public with a single View parameter, which is the form an android:onClick attribute
     * requires. Ids not listed here do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.change_banner_text -> setBannerText()
            R.id.reset_data_store -> resetDataStore()
            R.id.stub_action_0 -> stubAction0()
            R.id.stub_action_desc_0 -> stubAction1()
            R.id.stub_action_desc_1 -> stubAction2()
            R.id.stub_action_desc_2 -> stubAction3()
            R.id.stub_action_desc_3 -> stubAction4()
            R.id.stub_action_desc_4 -> stubAction5()
            R.id.stub_action_desc_5 -> stubAction6()
            R.id.stub_action_desc_6 -> stubAction7()
            R.id.stub_action_desc_7 -> stubAction8()
            R.id.stub_action_desc_8 -> stubAction9()
            R.id.stub_action_desc_9 -> stubAction10()
            R.id.set_shader_grid -> setupScatterBrushGrid()
            R.id.run_debug_task -> runDebugTask()
            // Exports only the two listed blend mode strings, passing the second argument as a
            // literal label.
            R.id.bt_translation_tasks -> LocaleStringsExporter.exportLocaleStrings(
                intArrayOf(R.string.blend_mode_saturation, R.string.blend_mode_color),
                "v.2.7.13.3733")

            R.id.pick_file -> requestStoragePermission()

            // Shows the analytics uid in a long toast and opens nothing.
            R.id.documentation -> Toast.makeText(this, "UID: " + PureAnalytics.uid, Toast.LENGTH_LONG).show()
            R.id.send -> sendContentStats()
            R.id.pack_events -> openPackEvents()
            R.id.pack_descriptor -> exportPackDescriptors()
            R.id.process_review_stats -> processReviewStats()

            // Each rb_ button builds its sample action and passes it to launchPushAction, which
            // finishes this screen after starting MainActivity.
            R.id.rb_browser -> launchPushAction(createBrowserAction())
            R.id.rb_video_effects_category -> launchPushAction(createVideoEffectsAction())
            R.id.rb_open_market -> launchPushAction(createMarketAction())
            R.id.rb_preset->launchPushAction(createPresetAction())
            R.id.rb_preset_collection -> launchPushAction(createPresetCollectionAction())
            R.id.rb_instrument -> launchPushAction(createInstrumentAction())
            R.id.rb_pack_info -> launchPushAction(createPackageInfoAction())
            R.id.rb_event_dialog -> launchPushAction(createEventDialogAction())
            R.id.rb_tag -> launchPushAction(createTagAction())
            R.id.rb_art_collage_category -> launchPushAction(createArtCollageAction())
        }
    }
}
