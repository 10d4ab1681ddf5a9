package com.ixlevia.telmelix.utils.stats.analytics.presets.mapping

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import java.util.concurrent.Executors

/**
 * Builds the operation-to-presets index of the presets zip at a Uri (PresetsMappingData) off the main thread,
 * with the progress bar shown while it runs.
 */
class PresetMappingTask {
    fun bind(progressBar: ProgressBar, uri: Uri) {
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE
        val main = Handler(Looper.getMainLooper())
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            val data = PresetsMappingData(uri)
            data.clearSaved()
            data.load()
            if (data.isLoaded) {
                data.buildIndex()
                data.save()
            }
            main.post { progressBar.visibility = View.GONE }
        }
        executor.shutdown()
    }
}
