package com.ixlevia.telmelix.visual

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import app.result.Result2
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.viewmodel.EditorVideoEffectViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorVideoEffectViewModel.EditorVideoEffectAction
import com.ixlevia.videoeffects.data.DataLoadState
import com.ixlevia.videoeffects.remoteconfig.VideoEffectCategories
import com.ixlevia.videoeffects.visual.viewmodel.VideoEffectChoiceViewModel
import com.ixlevia.videoeffects.visual.viewmodel.VideoEffectChoiceViewModel.UiEvent
import com.ixlevia.videoeffects.visual.viewmodel.VideoEffectChoiceViewModel.VideoEffectDownloadState
import com.ixlevia.videoeffects.visual.viewmodel.VideoEffectsCategoryViewModel

/**
 * Video effects (operation 39): the categories of the video effects config, and the effect packs
 * of the chosen one (at the start, the one that the intent's ACTIVE_CATEGORY_SKU names, else the config's
 * first). A chosen pack that is not installed is
 * downloaded first; then the effect is added over the photo through EditorVideoEffectViewModel
 * with its full-size placement.
 */
class VideoEffectChoiceActivity : BaseActivity() {
    private val choiceViewModel: VideoEffectChoiceViewModel by viewModels()
    private val categoryViewModel: VideoEffectsCategoryViewModel by viewModels()
    private val viewModel: EditorVideoEffectViewModel by viewModels()
    private lateinit var progressBar: ProgressBar
    private var categories: List<VideoEffectCategories.Category> = emptyList()
    private var packs: List<PackItem<*>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_effect_choice)
        setOperationTitle(R.string.video_effects)
        progressBar = findViewById(R.id.progress_bar)
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(39))
        }

        val categoriesList = findViewById<ListView>(R.id.categories_list)
        categoriesList.setOnItemClickListener { _, _, position, _ -> categoryViewModel.loadData(categories[position].sku) }
        choiceViewModel.categoriesDataStateLiveData.observe(this) { state ->
            if (state is DataLoadState.Success) {
                categories = state.value.getCategories()
                categoriesList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, categories.map { it.name })
                categoryViewModel.loadData(categories[choiceViewModel.initialCategoryId].sku)
            }
        }

        val packsList = findViewById<ListView>(R.id.packs_list)
        packsList.setOnItemClickListener { _, _, position, _ -> choiceViewModel.onPackSelected(packs[position].packId, false) }
        categoryViewModel.dataStateLiveData.observe(this) { state ->
            packs = (state as? Result2.Success)?.value?.map { it.pack } ?: emptyList()
            packsList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, packs.map { PackNameFormatter.format(it.name) })
        }

        choiceViewModel.downloadProgressState.observe(this) { state ->
            progressBar.visibility = if (state == VideoEffectDownloadState.IN_PROGRESS) View.VISIBLE else View.GONE
        }
        choiceViewModel.choiceEventsLiveData.observe(this) { event ->
            when (val action = event.getContentIfNotHandled()) {
                is UiEvent.PackDownload -> if (!action.data.isDownloading) {
                    PacksSystemDownloader.getInstance().download(action.data.pack)
                }
                is UiEvent.OpenEditor -> applyEffect(action.pack.packId)
                // Posted when a download failed.
                is UiEvent.Empty -> Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
                is UiEvent.Dismiss -> finish()
                else -> {}
            }
        }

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

    private fun applyEffect(packId: Int) {
        progressBar.visibility = View.VISIBLE
        viewModel.loadVideoEffect(packId)
        // The effect covers the photo as it is: scale 1, no offset.
        viewModel.updateTransform(1f, 0f, 0f)
        viewModel.save(null, null)
    }
}
