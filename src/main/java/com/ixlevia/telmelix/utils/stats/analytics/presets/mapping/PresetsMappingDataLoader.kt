/*
 * Fills a PresetArchive with presets, found either from the names a category loader emits for
 * "all" or from a list the caller gives. Each name is looked up in PresetManager, and a download
 * is requested when the lookup misses. Both public methods block the calling thread with
 * runBlocking until every lookup is done. They both return the single presetHolder that the
 * instance owns, so repeated calls fill and return the same archive. Loading and Error results
 * from the flow only write log lines; only a Success starts the lookups.
 */
package com.ixlevia.telmelix.utils.stats.analytics.presets.mapping

import app.serialization.GsonProvider
import com.google.android.exoplayer2.metadata.scte35.FqV.uEevueBjWRHRtL
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.net.HttpException
import com.ixlevia.telmelix.net.Result2
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.preset.PresetManager
import com.ixlevia.telmelix.utils.preset.PresetsCategoryLoader
import presets.PresetArchive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import logging.Logger2
import java.io.File

class PresetsMappingDataLoader() {

    private val gson = GsonProvider.get()
    private val categoryLoader = PresetsCategoryLoader(gson)
    /**
     * Created once per loader instance and returned by both public methods, so presets from
     * earlier calls stay in it.
     */
    private val presetHolder = PresetArchive()

    /**
     * Blocks until the flow from getPresets("all") completes; a Success runs all lookups and
     * downloads inside this blocking call.
     */
    fun loadPresets(): PresetArchive {
        runBlocking {
            val flow = categoryLoader.getPresets("all")
            // Routes every emitted Result2 to handleRequestState, in emission order.
            val collector = object : FlowCollector<Result2<List<String>>> {
                override suspend fun emit(value: Result2<List<String>>) {
                    handleRequestState(value)
                }
            }
            flow.collect(collector)
        }
        return presetHolder
    }

    /**
     * Skips the category flow and runs the lookup directly on the given names.
     */
    fun loadPresetsNamed(presetsNames: List<String>) : PresetArchive {
        runBlocking {
            getOrDownloadPresets2(presetsNames)
        }
        return presetHolder
    }

    private fun handleRequestState(state: Result2<List<String>>) {
        when (state) {
            is Result2.Loading -> {
                Logger2.log("----- PresetsMappingDataLoader: DataRequestState.Start")
            }

            is Result2.Success -> {
                Logger2.log("----- PresetsMappingDataLoader: DataRequestState.Success")
                Logger2.log("----- all presets names count = ${state.value.size}")
                getOrDownloadPresets2(state.value)
            }

            is Result2.Error -> {
                Logger2.log("----- PresetsMappingDataLoader: DataRequestState.Error")

                val exception = state.exception
                // Only an HttpException has its class and message logged; any other exception
                // leaves just the Error line.
                if (exception is HttpException) {
                    val exceptionClass = exception::class.java
                    val exceptionMessage = exception.message
                    Logger2.log("----- EXCEPTION: $exceptionClass, MESSAGE: ${exceptionMessage}")
                }
            }
        }
    }

    /**
     * Each name is first looked up in PresetManager. On a miss, requestDownloadNow runs and the lookup
     * is retried once. A name still missing is only logged and skipped. An empty list adds
     * nothing.
     */
    private fun getOrDownloadPresets2(names: List<String>) {
        Logger2.log("----- getOrDownloadPresets()")
        names.forEach { presetName ->
            // check if local file exists
            val success = addPresetToHolder(presetName,"local file preset")
            if (!success) {
                Logger2.log("----- download \"$presetName\"")
                PresetManager.getInstance().requestDownloadNow(presetName)
                // The second lookup follows right away, so it succeeds only if getPreset can
                // return the preset once requestDownloadNow has returned.
                val success = addPresetToHolder(presetName,"downloaded preset")
                if (!success) {
                    Logger2.log(uEevueBjWRHRtL.QeH + presetName + "\"")
                }
            }
        }

        // This count covers the whole shared holder, not only the names passed in this call.
        Logger2.log("----- all presets downloaded and loaded count = ${presetHolder.presets.size}")
        Logger2.log("-----::::============= presets path: ${File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets").absolutePath}")
    }

    /**
     * Returns true only when getPreset gives a non-null preset, which is then added; message only
     * labels the log line.
     */
    private fun addPresetToHolder(presetName: String, message: String): Boolean {
        PresetManager.getInstance().getPreset(presetName)?.let {
            presetHolder.add(it)
            Logger2.log("----- $message \"$presetName\" added to holder")
            return true
        }
        return false
    }
}
