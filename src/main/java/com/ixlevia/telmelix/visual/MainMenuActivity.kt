package com.ixlevia.telmelix.visual

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.visual.components.ResizeDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The editor hub. It edits the photo given as FILE_PATH / FILE_URI, or else the selected photo
 * (SELECTED_PATH / SELECTED_URI), shows it, and opens the tools of InstrumentInfo's launch table
 * from its tool menu; a tool adds its operation to the history and the photo is shown again when
 * it returns. Its options menu resizes the photo (ResizeDialogFragment).
 */
class MainMenuActivity : AppCompatActivity(), ResizeDialogFragment.ResizeListener {

    private lateinit var photoView: ImageView
    private var restoreSession = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PSApplication.setupActivity(this)
        setContentView(R.layout.activity_main_menu)
        photoView = findViewById(R.id.photo_view)
        findViewById<RecyclerView>(R.id.tools_list).adapter =
            ToolsAdapter(TOOL_NAMES.map { InstrumentInfo.fromName(it) })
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

    private fun showPhoto() {
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                val image = PSApplication.getEditableImage()
                if (restoreSession) restorePreviousSession()
                image.getBitmap()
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

    private fun openTool(instrument: InstrumentInfo) {
        val intent = Intent(this, instrument.intentClass).putExtras(instrument.getBundle())
        startActivityForResult(intent, REQUEST_TOOL)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.resize, Menu.NONE, R.string.resize)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.resize) return super.onOptionsItemSelected(item)
        ResizeDialogFragment.newInstance(-1).show(supportFragmentManager, ResizeDialogFragment.TAG)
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
        }
    }

    private inner class ToolsAdapter(
        private val tools: List<InstrumentInfo>
    ) : RecyclerView.Adapter<ToolsAdapter.ToolHolder>() {

        inner class ToolHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolHolder =
            ToolHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_menu_tool_item, parent, false) as TextView)

        override fun onBindViewHolder(holder: ToolHolder, position: Int) {
            val tool = tools[position]
            holder.textView.setText(tool.stringId)
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, tool.drawableId, 0, 0)
            holder.textView.setOnClickListener { openTool(tool) }
        }

        override fun getItemCount(): Int = tools.size
    }

    companion object {
        private const val REQUEST_TOOL = 1001

        /** The tool names of InstrumentInfo.fromName, in the order of its table; the custom frames last. */
        private val TOOL_NAMES = listOf(
            "effects", "smart", "crop", "rotation", "reflect", "square", "mirror", "stretch", "transform",
            "text", "text_style", "text_mask", "text_mirror", "text_path", "art_text", "stickers",
            "stickers_custom", "frames", "pip", "shape", "shape_blur", "brush", "big_decor", "vignette",
            "watermark", "cloning", "color_splash", "3d_effects", "red_eyes", "blur_background", "blur",
            "lens", "lightning", "bc", "hst", "change_colors", "auto_levels", "a_auto_levels", "sharpen",
            "auto_tune", "enhance_tool", "skin_beauty", "colorize", "cartoon_tool", "replace_background",
            "remove_object", "facial_recognition", "uncrop_tool", "welnevel", "text_to_image", "video_effects",
            "frames_custom"
        )
    }
}
