package com.ixlevia.telmelix.visual

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.viewmodel.EditorVideoEffectViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorVideoEffectViewModel.EditorVideoEffectAction
import ui.geometry.DownloadEvent

/**
 * Video effects (operation 39): the video effect packs (content type 21) are listed; a pack that
 * is not installed is downloaded first, and the chosen effect is added over the photo through
 * EditorVideoEffectViewModel with its full-size placement.
 */
class VideoEffectChoiceActivity : BaseActivity() {
    private val viewModel: EditorVideoEffectViewModel by viewModels()
    private lateinit var progressBar: ProgressBar
    private var packs: List<PackItem<*>> = emptyList()
    private var pendingPackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_effect_choice)
        setOperationTitle(R.string.video_effects)
        progressBar = findViewById(R.id.progress_bar)
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(39))
        }

        packs = AppCore.getPackManager<PackItem<*>, Any>().getPacksOfType(21)
        val listView = findViewById<ListView>(R.id.packs_list)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, packs.map { PackNameFormatter.format(it.name) })
        listView.setOnItemClickListener { _, _, position, _ -> onPackSelected(packs[position]) }

        viewModel.eventsData.observe(this) { event ->
            val action = event.getContentIfNotHandled()
            if (action is EditorVideoEffectAction.Finish) {
                progressBar.visibility = View.GONE
                if (action.withSave) {
                    logSaveEvent(Operation.name(39))
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }
    }

    private fun onPackSelected(pack: PackItem<*>) {
        progressBar.visibility = View.VISIBLE
        if (pack.isInstalled) {
            applyEffect(pack.packId)
        } else {
            pendingPackId = pack.packId
            PacksSystemDownloader.getInstance().download(pack)
        }
    }

    private fun applyEffect(packId: Int) {
        viewModel.loadVideoEffect(packId)
        // The effect covers the photo as it is: scale 1, no offset.
        viewModel.updateTransform(1f, 0f, 0f)
        viewModel.save(null, null)
    }

    override fun onDownloadCompleted(event: DownloadEvent) {
        super.onDownloadCompleted(event)
        if (event.packId == pendingPackId) {
            pendingPackId = -1
            applyEffect(event.packId)
        }
    }

    override fun onDownloadFailed(event: DownloadEvent) {
        super.onDownloadFailed(event)
        if (event.packId == pendingPackId) {
            pendingPackId = -1
            progressBar.visibility = View.GONE
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
        }
    }
}
