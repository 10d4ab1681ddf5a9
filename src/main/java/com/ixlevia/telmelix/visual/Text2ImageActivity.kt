package com.ixlevia.telmelix.visual

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.prefs2.PreferenceStore
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.packs.BasePackManager
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.text2image.data.remote.SDEngine
import com.ixlevia.text2image.exception.NoCreditsLeftException
import com.ixlevia.text2image.utils.Cancellable
import com.ixlevia.text2image.visual.viewmodels.RemixAction
import com.ixlevia.text2image.visual.viewmodels.RemixViewModel
import com.ixlevia.text2image.visual.viewmodels.SaveResult
import com.ixlevia.text2image.visual.viewmodels.Text2ImageViewModel
import java.io.File

/**
 * Text to image (operation 135): the text-to-image service draws pictures from the typed prompt,
 * listed in the results screen, from which a picture is remixed or used. Opened as a photo source
 * (ARG_MENU_ID 99) the used picture is returned as ARG_RESULT_URI; opened as a tool by the editor hub
 * it becomes the hub's photo as operation 135, else it opens the hub as its photo.
 */
class Text2ImageActivity : AppCompatActivity() {
    private lateinit var promptText: EditText
    private lateinit var generateButton: Button
    private lateinit var progressBar: ProgressBar

    private val viewModel: Text2ImageViewModel by viewModels()
    private val remixViewModel: RemixViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_to_image)
        promptText = findViewById(R.id.prompt_text)
        generateButton = findViewById(R.id.generate_button)
        progressBar = findViewById(R.id.progress_bar)
        if (savedInstanceState == null) {
            AppCore.logEventPairs("Text2Image", arrayOf("source", intent.getStringExtra(SOURCE_NAME_KEY) ?: "unknown"))
        }
        val dependencies = Dependencies(AppCore.getPackManager<PackItem<*>, Any>(), AppCore.getPreferences())
        viewModel.initialize(this, null, "", dependencies, SDEngine.entries)
        remixViewModel.init(this, RemixCredits(), SDEngine.entries)
        // Observed before the remix screen's own observer, so a tap on its button is checked for
        // credits first and handed back as Generate.
        FilteredLiveData(remixViewModel.actions) { it.content is RemixAction.GenerateClicked && it.consume() }.observe(this) {
            remixViewModel.dispatch(
                if (viewModel.creditsInfo.hasCreditsLeft()) RemixAction.Generate else RemixAction.Error(NoCreditsLeftException())
            )
        }
        viewModel.getResults().observe(this) { if (it.isNotEmpty()) setInProgress(false) }
        viewModel.getEvents().observe(this) { onEvent(it.content) }
        FilteredLiveData(viewModel.saveResultStream) { it.consume() }.observe(this) { event ->
            val path = (event.content as? SaveResult.ReadyForUse)?.imagePath?.path ?: return@observe
            onPictureChosen(path)
        }
        generateButton.setOnClickListener { generate(promptText.text.toString().trim()) }
    }

    /** The prompt goes to the view model; its results show in the results screen (text2image_graph). */
    private fun generate(prompt: String) {
        if (prompt.isEmpty()) return
        setInProgress(true)
        viewModel.setPrompt(prompt)
        viewModel.startGeneration()
        // A generation that could not start (no credits left) was told through the events.
        if (!viewModel.isProcessing()) return
        val host = supportFragmentManager.findFragmentById(R.id.text2image_nav_host) as NavHostFragment?
            ?: NavHostFragment.create(R.xml.text2image_graph).also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.text2image_nav_host, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        // The results go over the prompt (the graph's start), so back from them returns to it.
        if (host.navController.currentDestination?.id == R.id.text2ImagePromptFragment) {
            host.navController.navigate(R.id.action_prompt_to_result)
        }
    }

    /** A failed generation ends the progress; with no credits left the no-credits dialog tells it. */
    private fun onEvent(action: RemixAction) {
        when (action) {
            is RemixAction.GenerationError -> setInProgress(false)
            is RemixAction.Failed -> {
                setInProgress(false)
                if (action.throwable is NoCreditsLeftException) {
                    RemoteComputationPremiumFeatureDialog.newInstance(
                        R.string.text_2_image, "text to image", R.drawable.banner_text_2_image,
                        uiVariant = RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(false)
                    ).show(this)
                }
            }
            else -> {}
        }
    }

    /** The results screen's result action: the selected picture (its upscaled copy if any) is used. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.result_action_item) return super.onOptionsItemSelected(item)
        viewModel.saveImage(this, forUse = true, preferUpscaled = true)
        return true
    }

    private fun onPictureChosen(path: String) {
        val uri = Uri.fromFile(File(path)).toString()
        if (intent.getIntExtra("ARG_MENU_ID", 100) == 99) {
            setResult(RESULT_OK, Intent().putExtra("ARG_RESULT_URI", uri))
        } else if (callingActivity != null) {
            // Opened as a tool by the hub: the picture becomes the session's photo as operation 135.
            val bitmap = EditableImage.loadBitmap(path, null) ?: return
            val photo = PSApplication.getEditableImage()
            photo.setBitmap2(bitmap, null)
            photo.setWidth(bitmap.width)
            photo.setHeight(bitmap.height)
            AppCore.getOperationsManager().addOperation(Operation(Operation.OPERATION_TEXT_TO_IMAGE, PhotoPath.create(path)), bitmap)
            setResult(RESULT_OK)
        } else {
            startActivity(
                Intent(this, MainMenuActivity::class.java)
                    .putExtra("FILE_PATH", path)
                    .putExtra("FILE_URI", uri)
            )
        }
        finish()
    }

    private fun setInProgress(inProgress: Boolean) {
        progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
        generateButton.isEnabled = !inProgress
    }

    /** The remix's credit: a successful remix cancels the pending charge. */
    private class RemixCredits : Cancellable {
        private var cancelled = false
        override fun cancel() {
            cancelled = true
        }

        override fun isCancelled(): Boolean = cancelled
    }

    /**
     * What the text-to-image model needs from the app: the packs (styles) and the preferences.
     */
    class Dependencies(val packManager: BasePackManager<*, *>, val preferences: PreferenceStore)

    companion object {
        /** Extra naming the screen that opened text to image, for the statistics. */
        const val SOURCE_NAME_KEY = "SOURCE_SCREEN_NAME"
    }
}
