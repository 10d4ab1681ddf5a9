package com.ixlevia.telmelix.visual

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.cloningstamp.visual.EditorCloneActivity
import com.ixlevia.telmelix.data.MainMenuItem
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPathSlot
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.JpgFormat
import com.ixlevia.telmelix.utils.PngFormat
import com.ixlevia.telmelix.utils.ProjectFormat
import com.ixlevia.telmelix.utils.project.SaveProjectTask
import com.ixlevia.telmelix.utils.project.SaveResult2
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.MenuItemsRepository
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.visual.activities.EditorBrightnessContrastActivity
import com.ixlevia.telmelix.visual.activities.EditorBriviRenActivity
import com.ixlevia.telmelix.visual.activities.EditorCurvesActivity
import com.ixlevia.telmelix.visual.activities.EditorHSLActivity
import com.ixlevia.telmelix.visual.activities.EditorHSTActivity
import com.ixlevia.telmelix.visual.activities.EditorLevelsActivity
import com.ixlevia.telmelix.visual.activities.EditorRadialBlurActivity
import com.ixlevia.telmelix.visual.activities.EditorSharpenActivity
import com.ixlevia.telmelix.visual.components.ExportDialog
import com.ixlevia.telmelix.visual.components.ResizeDialogFragment
import com.ixlevia.telmelix.visual.components.SaveDialogDelegate
import com.ixlevia.telmelix.visual.viewmodel.OperationsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Vector
import kotlin.jvm.internal.wx.LegbAD

/**
 * The editor hub. It edits the photo given as FILE_PATH / FILE_URI, or else the selected photo
 * (SELECTED_PATH / SELECTED_URI) and shows it. Its tool menu is MenuItemsRepository's catalogue as
 * the menu-order screen leaves it (the entries checked there, per category when
 * SHOW_MAIN_MENU_WITH_CATEGORIES is on); each entry opens the tool of its operation type. A tool
 * adds its operation to the history and the photo is shown again when it returns. Its options
 * menu saves (SaveDialogDelegate's export dialog), takes back the last step, reopens a step of the
 * history in its tool, and resizes the photo. A preset that PresetActivity set is applied to the
 * photo when it opens.
 */
class MainMenuActivity : AppCompatActivity(), ResizeDialogFragment.ResizeListener, SaveDialogDelegate.SaveCallback {

    private lateinit var photoView: ImageView
    private var restoreSession = false
    private val operationsModel: OperationsViewModel by viewModels()
    private lateinit var saveDelegate: SaveDialogDelegate

    /** The steps of the preset that PresetActivity set, to replay on the photo once it is loaded. */
    private var presetSteps: List<Operation>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyCurrentTheme(this)
        PSApplication.setupActivity(this)
        setContentView(R.layout.activity_main_menu)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        photoView = findViewById(R.id.photo_view)
        findViewById<RecyclerView>(R.id.tools_list).adapter = ToolsAdapter(menuItems())
        saveDelegate = SaveDialogDelegate(this, this)
        saveDelegate.restoreState(savedInstanceState)
        if (savedInstanceState == null) {
            selectPhoto()
        }
        showPhoto()
    }

    /**
     * A photo given in the intent replaces the stored selection; the session is then loaded again
     * from the selection.
     */
    private fun selectPhoto() {
        val path = intent.getStringExtra("FILE_PATH")
        val uri = intent.getStringExtra("FILE_URI")
        if (path != null || uri != null) {
            AppCore.getPreferences().putString("SELECTED_PATH", path ?: "")
            AppCore.getPreferences().putString("SELECTED_URI", uri ?: "")
        }
        // Loading the photo clears the operations manager, the preset with it.
        val operations = AppCore.getOperationsManager()
        presetSteps = if (operations.isPresetMode) operations.presetOperations else null
        PhotoHolderManager.getInstance().clear()
        restoreSession = AppCore.getPreferences().getBoolean("RESTORE_OPERATIONS")
    }

    /**
     * The start screen's restore offer set RESTORE_OPERATIONS: the steps of the previous session
     * of this photo are put back in the history and the photo shows the last step's result.
     */
    private fun restorePreviousSession() {
        restoreSession = false
        AppCore.getPreferences().putBoolean("RESTORE_OPERATIONS", false)
        val session = AppCore.getLocalizer().loadPreviousSession() ?: return
        val photoPath = session.originalPhotoPath ?: return
        if (photoPath.path != AppCore.getPreferences().getString("SELECTED_PATH")) return
        val steps = session.operationPairList
        AppCore.getOperationsManager().restoreOperations(steps)
        AppCore.getOperationsManager().loadBitmap(steps.size - 1)?.let { PSApplication.getEditableImage().setBitmap2(it, null) }
    }

    /** The preset's steps are replayed on the photo (OperationsViewModel) and become its history. */
    private suspend fun applyPreset(steps: List<Operation>): Bitmap {
        presetSteps = null
        AppCore.getOperationsManager().setOperations(steps)
        operationsModel.reloadOperationList()
        val result = operationsModel.applyOperations()
        PSApplication.getEditableImage().setBitmap2(result, null)
        return result
    }

    private fun showPhoto() {
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                val image = PSApplication.getEditableImage()
                if (restoreSession) restorePreviousSession()
                image.getBitmap()?.let { photo -> presetSteps?.let { applyPreset(it) } ?: photo }
            }
            if (bitmap == null) {
                Toast.makeText(this@MainMenuActivity, R.string.cant_open_file, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                photoView.setImageBitmap(bitmap)
                openRequestedTool()
            }
        }
    }

    /**
     * A screen that picked the photo for one tool (the survey's text and crop choices) names the
     * tool under WHATS_NEW_INSTRUMENT_CLASS; it opens once, with the intent's extras.
     */
    private fun openRequestedTool() {
        val toolClass = intent.getSerializableExtra("WHATS_NEW_INSTRUMENT_CLASS") as? Class<*> ?: return
        intent.removeExtra("WHATS_NEW_INSTRUMENT_CLASS")
        startActivityForResult(Intent(this, toolClass).putExtras(intent), REQUEST_TOOL)
    }

    /**
     * The catalogue's entries checked on the menu-order screen, in its order: flat, or each
     * category under its header. An entry whose tool the build lacks stays out.
     */
    private fun menuItems(): List<MainMenuItem> {
        val repository = MenuItemsRepository.getInstance()
        val items = if (AppCore.getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES")) {
            CATEGORIES.flatMap { repository.getCategoryItems(it) }
        } else {
            repository.getAllItems()
        }
        return items.filter { it.category == MainMenuItem.Category.NONE || it.isChecked && (it.packId == 7 || toolIntent(it.packId) != null) }
    }

    /**
     * The tool that makes operations of the type: InstrumentInfo's launch table, then the tools
     * that only ActionSetsCategoryFragment.openEditor or no table opens.
     */
    private fun toolIntent(type: Int): Intent? {
        val tool = when (type) {
            Operation.OPERATION_TEXT_EDITOR -> InstrumentInfo.fromName("text")
            10 -> InstrumentInfo.fromName("stretch")
            35 -> InstrumentInfo.fromName("transform")
            else -> TOOL_NAMES.map { InstrumentInfo.fromName(it) }.firstOrNull { it.operationId == type }
        }
        if (tool != null) return Intent(this, tool.intentClass).putExtras(tool.getBundle())
        return when (type) {
            3, 4 -> Intent(this, EditorBrightnessContrastActivity::class.java).putExtra("operation", type)
            6, 17 -> Intent(this, EditorHSTActivity::class.java).putExtra("operation", type)
            101 -> Intent(this, EditorSharpenActivity::class.java).putExtra("operation", type)
            20 -> Intent(this, EditorSelectiveColorActivity2::class.java)
            26 -> Intent(this, EditorFreeRotateActivity::class.java)
            32 -> Intent(this, EditorCurvesActivity::class.java)
            36 -> Intent(this, EditorLevelsActivity::class.java)
            107 -> Intent(this, EditorCloneActivity::class.java)
                .putExtra("TRANSPARENT_BACKGROUND", true)
                .putExtra("SAVE_WITH_TRANSPARENT_BG", true)
            112, 114 -> Intent(this, EditorWarpActivityWhirlGrowShrink::class.java).putExtra("OPERATION_TYPE", type)
            113 -> Intent(this, EditorWarpActivityRipple::class.java)
            120, 121 -> Intent(this, EditorBriviRenActivity::class.java).putExtra("OPERATION_TYPE", type)
            126 -> Intent(this, EditorRadialBlurActivity::class.java)
            133 -> Intent(this, EditorHSLActivity::class.java)
            else -> null
        }
    }

    private fun openTool(item: MainMenuItem) {
        if (item.packId == 7) {
            ResizeDialogFragment.newInstance(-1).show(supportFragmentManager, ResizeDialogFragment.TAG)
        } else {
            startActivityForResult(toolIntent(item.packId)!!, REQUEST_TOOL)
        }
    }

    /**
     * The history's steps, the original left out; a step chosen opens in its tool on that step,
     * which works on the photo as it was before it.
     */
    private fun showHistory() {
        val steps = AppCore.getOperationsManager().allOperations
        val positions = (1 until steps.size).filter { toolIntent(steps[it].type()) != null }
        AlertDialog.Builder(this)
            .setTitle(R.string.history)
            .setItems(positions.map { Operation.name(steps[it].type()) }.toTypedArray()) { _, which ->
                val position = positions[which]
                AppCore.getOperationsManager().loadBitmap(position - 1)?.let { PSApplication.getEditableImage().setBitmap2(it, null) }
                val intent = toolIntent(steps[position].type())!!.putExtra("OPERATION_POSITION", position)
                startActivityForResult(intent, REQUEST_STEP + position)
            }
            .show()
    }

    /** Takes the last step back: the photo is the image before it again. */
    private fun undo() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val operations = AppCore.getOperationsManager()
                operations.removeLastOperation()
                operations.currentBitmap?.let { PSApplication.getEditableImage().setBitmap2(it, null) }
            }
            AppCore.getLocalizer().scheduleRestore()
            showPhoto()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveDelegate.saveState(outState)
    }

    /** The export dialog: format (JPG, PNG or a project), size, name and folder. */
    private fun showSaveDialog() {
        val sizes = resources.getStringArray(R.array.settings_resolutions)
        val format = AppCore.getPreferences().getInt("EDITOR_OUTPUT_FORMAT")
        saveDelegate.attachSaveDialog(
            ExportDialog.Builder()
                .withTitle(R.string.save)
                .withPositiveTitle(R.string.save)
                .withNegativeTitle(R.string.cancel)
                .withFileName(FileIOTools.getNewFileName())
                .withFilePath(FileIOTools.getDefaultSavePath())
                .withFormats(arrayOf(JpgFormat(), PngFormat(), ProjectFormat()), if (format == 3) 2 else format)
                // The sizes of OperationProcessor's SMALL, NORMAL and ORIGINAL.
                .withSize(R.string.size, arrayOf(sizes[0], sizes[1], sizes[3]), AppCore.getPreferences().getInt("OUTPUT_QUALITY").coerceAtMost(2))
        )
    }

    /**
     * The photo's steps are applied to the original at the chosen size and written to the folder;
     * the after-save screen opens on the file.
     */
    override fun saveFile(treeUriString: String, name: String, target: OperationProcessor.OutputResolution, quality: Long) {
        val uri = Uri.parse(treeUriString)
        val dir = if (uri.scheme == ContentResolver.SCHEME_CONTENT) FileIOTools.getRealPath(uri) else treeUriString
        val withAlpha = AppCore.getPreferences().getInt("EDITOR_OUTPUT_FORMAT") == 1
        // The replay leaves its output's size on the photo; it is put back when the file is written, so each save starts from the original's.
        PSApplication.getEditableImage().saveBackup()
        OperationProcessor(target, AlgorithmFactoryImpl(true), object : OperationProcessor.ProcessingListener() {
            override fun onFinished(pixels: IntArray?, width: Int, height: Int) {
                onResult(Bitmap.createBitmap(pixels!!, width, height, Bitmap.Config.ARGB_8888))
            }

            override fun onResult(bitmap: Bitmap) {
                PSApplication.getEditableImage().restoreBackup()
                val path = FileIOTools.save2file(bitmap, dir, FileIOTools.extractFileName(name), null, withAlpha)
                runOnUiThread {
                    if (path == null) {
                        Toast.makeText(this@MainMenuActivity, R.string.cant_save_file, Toast.LENGTH_SHORT).show()
                    } else {
                        PSApplication.getInstance().setPhotoPathSlot(PhotoPathSlot.create(2, path))
                        startActivity(Intent(this@MainMenuActivity, FinalActionsActivity::class.java))
                    }
                }
            }
        }).runSavedOperations()
    }

    /** The history is kept as the project; the photo is then saved too unless a project was chosen. */
    override fun saveProject(name: String) {
        lifecycleScope.launch {
            SaveProjectTask(name).start().collect { result ->
                if (result is SaveResult2.ErrorResult) {
                    Toast.makeText(this@MainMenuActivity, R.string.cant_save_file, Toast.LENGTH_SHORT).show()
                } else if (AppCore.getPreferences().getInt("EDITOR_OUTPUT_FORMAT") != 3) {
                    saveDelegate.savePhoto()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityHelper.onActivityStart(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.save, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        menu.add(Menu.NONE, R.id.undo, Menu.NONE, R.string.undo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        menu.add(Menu.NONE, R.id.history, Menu.NONE, R.string.history)
        menu.add(Menu.NONE, R.id.resize, Menu.NONE, R.string.resize)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> showSaveDialog()
            R.id.undo -> undo()
            R.id.history -> showHistory()
            R.id.resize -> ResizeDialogFragment.newInstance(-1).show(supportFragmentManager, ResizeDialogFragment.TAG)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResizeApplied() {
        AppCore.getLocalizer().scheduleRestore()
        showPhoto()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TOOL && resultCode == RESULT_OK) {
            // The history is kept for the start screen's restore offer after a restart.
            AppCore.getLocalizer().scheduleRestore()
            showPhoto()
        } else if (requestCode >= REQUEST_STEP) {
            replayStepsAfter(requestCode - REQUEST_STEP, resultCode == RESULT_OK)
        }
    }

    /**
     * A step reopened from the history came back: when it was redone (the photo is its new result),
     * the later steps are replayed on it (as a preset's steps are) and become the history after it;
     * else the photo is the last step's result again.
     */
    private fun replayStepsAfter(position: Int, redone: Boolean) {
        val operations = AppCore.getOperationsManager()
        val steps = operations.cloneOperations(false)
        if (redone) {
            presetSteps = steps.drop(position + 1).map { it.operation }.ifEmpty { null }
            operations.restoreOperations(Vector(steps.take(position + 1)))
            AppCore.getLocalizer().scheduleRestore()
        } else {
            operations.currentBitmap?.let { PSApplication.getEditableImage().setBitmap2(it, null) }
        }
        showPhoto()
    }

    private inner class ToolsAdapter(
        private val tools: List<MainMenuItem>
    ) : RecyclerView.Adapter<ToolsAdapter.ToolHolder>() {

        inner class ToolHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder =
            ToolHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_menu_tool_item, parent, false) as TextView)

        override fun onBindViewHolder(holder: ToolHolder, position: Int) {
            // An entry's label is its iconRes and its icon its groupId (MenuItemsRepository.addItem);
            // a category header has only the label.
            val tool = tools[position]
            holder.textView.setText(tool.iconRes)
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, tool.groupId, 0, 0)
            holder.textView.setOnClickListener(if (tool.category == MainMenuItem.Category.NONE) null else View.OnClickListener { openTool(tool) })
        }

        override fun getItemCount(): Int = tools.size
    }

    companion object {
        private const val REQUEST_TOOL = 1001
        /** A step reopened from the history asks for its result with this plus its position. */
        private const val REQUEST_STEP = 2000

        /** The categories in the menu-order screen's order. */
        private val CATEGORIES = listOf(
            MainMenuItem.Category.BEAUTY, MainMenuItem.Category.AI_TOOLS, MainMenuItem.Category.MAGIC_TOOLS,
            MainMenuItem.Category.TRANSFORM, MainMenuItem.Category.TUNE
        )

        /**
         * The tool names of InstrumentInfo.fromName that make an operation; for a type that several
         * make, the first one here opens (the blend tool is keyed by LegbAD.CiU).
         */
        private val TOOL_NAMES = listOf(
            "filters", "effects", "smart", "crop", "rotation", "square", "mirror", "text", "art_text",
            "stickers", "stickers_generation", "frames", "pip", "shape", "brush", "big_decor", "vignette",
            LegbAD.CiU, "watermark", "cloning", "color_splash", "3d_effects", "red_eyes", "blur_background",
            "blur", "lens", "lightning", "bc", "hst", "change_colors", "auto_levels", "a_auto_levels",
            "auto_tune", "enhance_tool", "skin_beauty", "colorize", "cartoon_tool", "replace_background",
            "remove_object", "facial_recognition", "uncrop_tool", "welnevel", "text_to_image", "video_effects"
        )
    }
}
