/*
 * Shows a grid of either saved action sets or presets, and turns a clicked preset into edits on
 * the current photo. The category argument picks the adapter, grid layout and data source: stored
 * action sets, exported preset names, or presets streamed from a loader flow that is restarted
 * when the network returns. A clicked preset is first checked for packs it needs (getPackStates),
 * and download events from the EventBus resume the flow. openPreset then either opens the editor
 * for a single operation or replays all but the last operation through OperationProcessor, with
 * OperationCallback opening the editor for the last one when processing finishes.
 */
package com.ixlevia.telmelix.visual

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.packs.BasePackManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.CropCookies
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.FrameCookies
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import com.ixlevia.telmelix.data.SmartEffectCookies
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.ZoomState
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.net.NetworkConnectivityLiveData
import com.ixlevia.telmelix.net.Result2 as PresetsResult
import com.ixlevia.telmelix.utils.AnalyticsSettings
import com.ixlevia.telmelix.utils.ActionSetManager
import com.ixlevia.telmelix.utils.DeviceUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.preset.PresetManager
import com.ixlevia.telmelix.utils.RecyclerViewUtils
import com.ixlevia.telmelix.utils.config.CategoryPresetsLoader
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.activities.EditorBigDecorActivity
import com.ixlevia.telmelix.visual.activities.EditorBrightnessContrastActivity
import com.ixlevia.telmelix.visual.activities.EditorChangeColorsActivity
import com.ixlevia.telmelix.visual.activities.EditorHSTActivity
import com.ixlevia.telmelix.visual.activities.EditorLightningActivity
import com.ixlevia.telmelix.visual.activities.EditorPIPEffectsActivity
import com.ixlevia.telmelix.visual.activities.EditorSharpenActivity
import com.ixlevia.telmelix.visual.activities.EditorStickersActivity
import com.ixlevia.telmelix.visual.activities.TextEditorActivity
import com.ixlevia.telmelix.visual.adapter.ActionSetsAdapter
import com.ixlevia.telmelix.visual.adapter.PresetAdapter
import com.ixlevia.telmelix.visual.components.LoadingDialog
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import ui.geometry.DownloadEvent
import ui.geometry.PresetDownloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Vector
import kotlin.math.min

class ActionSetsCategoryFragment : Fragment(R.layout.fragment_recycler_view_with_progress), OnItemClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var noDataText: View

    /**
     * Set in onAttach and again in onViewCreated, where a context that is not an
     * ActionSetsListener sets it back to null; cleared in onDestroyView.
     */
    private var listener: ActionSetsListener? = null
    /**
     * Selects the screen mode: -1 shows action sets, -2 shows exported preset names, 0 streams
     * category presets; any other value gets a PresetAdapter that onViewCreated never fills.
     */
    private var category: Int = 0
    private var presetMenuKey: String = ""
    /**
     * Key of the last clicked preset; the download event handlers compare against it to decide
     * which preset to open or apply once its downloads finish.
     */
    private var presetKey: String? = null
    private var textPresets: Boolean = false
    private var networkAvailable: Boolean = false
    /**
     * True from runOperationsProcessor until OperationCallback.onFinished, so a pack download
     * finishing mid-processing does not open the preset a second time.
     */
    private var processing: Boolean = false
    /**
     * Attached in onResume, before EventBus registration, so the error branches of both event
     * handlers only run while it is set.
     */
    private var errorDialog: BasePackManager? = null
    /**
     * Kept so onNetworkStateChanged can cancel the current collection before starting a new one.
     */
    private var presetsJob: Job? = null
    /**
     * Created on first use and reused for every preset; cancelling it by the user starts downloads
     * for the current preset's uninstalled packs.
     */
    private val progressDialog by lazy {
        LoadingDialog().apply {
            setOnCancelListener {
                downloadMissingPacks()
                dismiss()
            }
        }
    }
    /**
     * Null when network monitoring is unsupported; observeNetworkState then only records the
     * initial state and never gets updates.
     */
    private val connectionLiveData by lazy { if (DeviceUtils.isNetworkMonitoringSupported()) NetworkConnectivityLiveData(requireContext()) else null }
    /**
     * Outlives each view: onDestroyView cancels only its children, so a recreated view can launch
     * on it again.
     */
    private val scope = MainScope()
    /**
     * Orders by weight, highest first; weights 5, 2, 8 become 8, 5, 2.
     */
    private val operationComparator = Comparator<Operation> { o1, o2 -> Integer.compare(o2.weight(), o1.weight()) }

    /**
     * Result launchers must be registered before the fragment is created, which is why this is
     * done in the initializer; a null URI (picker dismissed) stores nothing.
     */
    init {
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
            onExportFolderPicked(uri)
        }
    }

    /**
     * Replays the given operations on the session photo, heaviest first, with progress shown in
     * the dialog; OperationCallback receives each step and the completion.
     */
    private fun runOperationsProcessor(operations: List<Operation>) {
        processing = true
        // The sorted list holds the same Operation objects, so the crop cookie added below through
        // the unsorted list is also seen in this Vector.
        val v = Vector(operations.sortedWith(operationComparator))

        if (!progressDialog.isVisible) {
            progressDialog.show(requireActivity())
        }

        val session = PhotoHolderManager.getSession()
        session.operations = v

        val bitmap = session.bitmap

        // Must run before width and height are copied, and uses the session bitmap before
        // orientation is reset.
        addCropCookie(bitmap, operations)

        session.resetOrientation()
        session.width = bitmap.width
        session.height = bitmap.height

        // The callback holds the session so it can store each intermediate bitmap and release the
        // session when processing ends.
        val op = OperationCallback(session, this)
        val opp = OperationProcessor(AlgorithmFactoryImpl(false), op)
        opp.restartOperation(false)
    }

    /**
     * For the preset under presetKey, starts a download for each of its packs that is known to the
     * pack manager but not installed; if no preset is found nothing happens.
     */
    private fun downloadMissingPacks() {
        val preset = PresetManager.getInstance().getPreset(presetKey.orEmpty())
        preset?.let {
            for (id in it.packageIds) {
                val descriptor = AppCore.getPackManager<PackItem<*>, Any>().getPack(id)
                if (descriptor != null && !descriptor.isInstalled) {
                    PacksSystemDownloader.getInstance().download(descriptor)
                }
            }
        }
    }

    /**
     * Gives the first operation of type 9 a centred square crop covering the shorter side; later
     * type 9 operations keep their cookies. For a 400x300 bitmap the side is 300, the rect is (50,
     * 0, 350, 300), tl is (0.125, 0) and br is (0.875, 1), and the zoom state gets the pixel rect
     * (50, 0, 350, 300) again.
     */
    private fun addCropCookie(bitmap: Bitmap, operations: List<Operation>) {
        for (op in operations) {
            if (op.type == 9) {
                val cropSize = min(bitmap.width, bitmap.height)

                val cropRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                cropRect.set(
                    cropRect.centerX() - cropSize / 2f,
                    cropRect.centerY() - cropSize / 2f,
                    cropRect.centerX() + cropSize / 2f,
                    cropRect.centerY() + cropSize / 2f
                )

                // Corners are stored as fractions of the bitmap size, while the zoom state below
                // gets them converted back to pixels.
                val tl = PointF(cropRect.left / bitmap.width, cropRect.top / bitmap.height)
                val br = PointF(cropRect.right / bitmap.width, cropRect.bottom / bitmap.height)

                val zoomState = ZoomState().apply {
                    panX = 0.5f
                    panY = 0.5f
                    zoom = 1f
                    setWH(bitmap.width.toFloat(), bitmap.height.toFloat())
                    setRect(
                        tl.x * bitmap.width, tl.y * bitmap.height,
                        br.x * bitmap.width, br.y * bitmap.height
                    )
                    setDefaultRect(
                        tl.x * bitmap.width, tl.y * bitmap.height,
                        br.x * bitmap.width, br.y * bitmap.height
                    )
                }
                op.cookie = CropCookies(tl, br, zoomState)
                break
            }
        }
    }

    /**
     * Action sets (-1) get an ActionSetsAdapter and every other category a PresetAdapter; later
     * code casts the adapter by the same rule.
     */
    private fun createAdapter(): RecyclerView.Adapter<*> {
        return if (category == -1) {
            ActionSetsAdapter(requireContext()).apply { setClickListener(this@ActionSetsCategoryFragment) }
        } else {
            PresetAdapter(requireContext()).apply {
                setOnItemClickListener(this@ActionSetsCategoryFragment)
            }
        }
    }

    /**
     * Picks the editor activity from the operation type, with some types sharing an activity and
     * told apart by the "operation" or "TYPE" extra; a type not listed opens nothing.
     */
    private fun openEditor(op: Operation) {
        val intent = when (op.type) {
            0 -> Intent(activity, EditorFiltersEffectsActivity::class.java)
            1 -> Intent(activity, EditorFramesActivity::class.java)
            2 -> Intent(activity, EditorChangeColorsActivity::class.java)
            3 -> Intent(activity, EditorBrightnessContrastActivity::class.java).apply { putExtra("operation", 3) }
            4 -> Intent(activity, EditorBrightnessContrastActivity::class.java).apply { putExtra("operation", 4) }
            6 -> Intent(activity, EditorHSTActivity::class.java).apply { putExtra("operation", 6) }
            11 -> Intent(activity, EditorColorSplashActivity::class.java)
            13 -> Intent(activity, EditorFiltersEffectsActivity::class.java).apply { putExtra("TYPE", 1) }
            // A PIP cookie with pack id 199 is edited in the frames editor instead of the PIP
            // editor.
            14 -> if ((op.cookie as PIPEffectCookies).hPackId == 199) Intent(activity, EditorFramesActivity::class.java)
                  else Intent(activity, EditorPIPEffectsActivity::class.java)
            15 -> Intent(activity, EditorLensBoostActivity::class.java)
            17 -> Intent(activity, EditorHSTActivity::class.java).apply { putExtra("operation", 17) }
            18 -> Intent(activity, TextEditorActivity::class.java)
            20 -> Intent(activity, EditorSelectiveColorActivity2::class.java)
            24 -> Intent(activity, EditorBigDecorActivity::class.java)
            25 -> Intent(activity, EditorStickersActivity::class.java)
            28 -> Intent(activity, EditorPaintActivity::class.java)
            29 -> Intent(activity, EditorBlendActivity2::class.java)
            31 -> Intent(activity, EditorLightningActivity::class.java)
            34 -> Intent(activity, EditorVignetteActivity::class.java)
            101 -> Intent(activity, EditorSharpenActivity::class.java).apply { putExtra("operation", 101) }
            106 -> Intent(activity, EditorNoCropActivity::class.java)
            108 -> Intent(activity, EditorSmartEffectsActivity::class.java)
            else -> null
        }
        // The flag tells the editor it is editing a preset operation; request code 0 is used for
        // every editor.
        intent?.let {
            it.putExtra("EDIT_PRESET_OPERATION", true)
            startActivityForResult(it, 0)
        }
    }

    /**
     * Collection runs on the main thread and only while the view lifecycle is at least STARTED, so
     * the collector can update views directly; a missing SKU argument is passed as an empty
     * string.
     */
    private fun observeCategoryPresets() {
        presetsJob = scope.launch(Dispatchers.Main.immediate) {
            viewLifecycleOwner.lifecycle.whenStarted {
                CategoryPresetsLoader.getInstance()
                    .getPresets(arguments?.get("PRESETS_SKU") as? String ?: "")
                    .collect(CategoryPresetsCollector(this@ActionSetsCategoryFragment))
            }
        }
    }

    /**
     * Reads the sorted action sets off the main thread, then fills the adapter on the main thread;
     * the adapter is captured before the launch.
     */
    private fun loadActionSets() {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager
        val adapter = recyclerView.getAdapter() as ActionSetsAdapter
        progressBar.setVisibility(View.VISIBLE)
        scope.launch(Dispatchers.Default) {
            val items = ActionSetManager.getInstance().sortedActionSets
            withContext(context = Dispatchers.Main) {
                // Replaces the full-width SpanSizeLookup set in setupRecyclerView, so loaded items
                // take one column each.
                layoutManager?.spanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()
                adapter.setItems(items)
                progressBar.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Records the current state first so the first LiveData value only restarts loading if it
     * differs from it.
     */
    private fun observeNetworkState() {
        networkAvailable = NetworkUtils.isNetworkAvailable(requireContext())
        connectionLiveData?.observe(viewLifecycleOwner) { isNetworkAvailable ->
            onNetworkStateChanged(isNetworkAvailable)
        }
    }

    /**
     * Only an offline-to-online change reloads; repeated online values and going offline just
     * update networkAvailable.
     */
    private fun onNetworkStateChanged(isAvailable: Boolean) {
        // Reload presets once the connection comes back
        if (!networkAvailable && isAvailable) {
            presetsJob?.cancel()
            observeCategoryPresets()
        }
        networkAvailable = isAvailable
    }

    /**
     * The remove button deletes an action set; other clicks open an action set preview (category
     * -1) or a preset. Always reports the click as handled.
     */
    override fun onItemClick(adapter: RecyclerView.Adapter<*>, itemView: View, position: Int, id: Long): Boolean {
        // The delete is followed by a fresh read of the sorted list, and the listener is told when
        // the last action set is gone.
        if (itemView.id == R.id.remove) {
            ActionSetManager.getInstance().deleteActionSet((adapter as ActionSetsAdapter).getItem(position).id)
            val items = ActionSetManager.getInstance().sortedActionSets
            adapter.setItems(items)

            if (items.isEmpty()) {
                listener?.onOperationsEmpty()
            }
        } else if (category == -1) {
            val intent = Intent(requireContext(), ActionSetsPreviewActivity::class.java)
            // The preview is given the clicked view's id as EXTRA_ID.
            intent.putExtra(ActionSetsPreviewActivity.EXTRA_ID, itemView.id)
            startActivityForResult(intent, 1001)
        } else {
            // Preset items carry their key in the custom_tag view tag; a preset not yet available
            // locally is requested for download when online and applied later by
            // onPresetDownloadEvent.
            presetKey = itemView.getTag(R.id.custom_tag) as String
            val preset = PresetManager.getInstance().getPreset(presetKey.orEmpty())

            if (preset == null) {
                if (checkConnection()) {
                    progressDialog.show(requireActivity())
                    PresetManager.getInstance().requestDownload(presetKey!!)
                }
            } else {
                applyPreset(preset)
            }
        }
        return true
    }

    /**
     * Binds the listener only when the host activity implements ActionSetsListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActionSetsListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing or mistyped arguments fall back to category 0, an empty menu key and non-text
        // presets.
        category = arguments?.get("CATEGORY") as? Int ?: 0
        val title = arguments?.get("TITLE") as? String
        presetMenuKey = arguments?.get("PRESET_MENU_KEY") as? String ?: ""
        textPresets = arguments?.get("TEXT_PRESETS") as? Boolean ?: false
    }

    /**
     * Cancelling the scope's children stops the preset collection and action set loading tied to
     * this view; dropping the adapter releases its views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scope.coroutineContext.cancelChildren()
        recyclerView.adapter = null
        listener = null
    }

    /**
     * Type 4 reports a pack download error and type 3 a finished pack download; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        if (event.type == 3 || event.type == 4) {
            if (event.type == 4) {
                if (progressDialog.isVisible) {
                    progressDialog.dismiss()
                }
                // Known error codes get a fixed message; any other code is passed with the pack id
                // and message to onDownloadError.
                when (event.errorCode) {
                    -100 -> errorDialog!!.showErrorMessage(R.string.connection_error)
                    1006 -> errorDialog!!.showErrorMessage(R.string.not_enough_space_error)
                    1008 -> errorDialog!!.showErrorMessage(R.string.some_download_error)
                    else -> errorDialog!!.onDownloadError(event.errorCode.toString(), event.packId, event.errorCode, event.message)
                }
            } else if (!TextUtils.isEmpty(presetKey)) {
                // A finished download opens the pending preset only when no pack it needs is still
                // missing, the fragment is visible and no processing is running.
                val preset = PresetManager.getInstance().getPreset(presetKey.orEmpty())
                if (preset != null && getPackStates(preset).size() == 0) {
                    if (isVisible && !processing) {
                        openPreset(preset)
                    }
                }
            }
        }
    }

    /**
     * Unregistering here pairs with registering in onResume, so events only reach a resumed
     * fragment.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Handles the download of the preset itself: type 5 closes the dialog, type 4 reports an error
     * with pack id -1, type 3 applies the preset whose download finished if it matches presetKey.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPresetDownloadEvent(event: PresetDownloadEvent) {
        if (event.type == 5) {
            progressDialog.dismiss()
        } else if (event.type == 4) {
            progressDialog.dismiss()
            when (event.errorCode) {
                -100 -> errorDialog!!.showErrorMessage(R.string.connection_error)
                1006 -> errorDialog!!.showErrorMessage(R.string.not_enough_space_error)
                1008 -> errorDialog!!.showErrorMessage(R.string.some_download_error)
                else -> errorDialog!!.onDownloadError(event.errorCode.toString(), -1, event.errorCode, event.errorMessage)
            }
        } else if (event.type == 3 && event.presetName == presetKey) {
            // The preset is looked up again because it was missing when clicked; applyPreset
            // returns at once if it is still not found.
            applyPreset(PresetManager.getInstance().getPreset(presetKey.orEmpty()))
        }
    }

    override fun onResume() {
        super.onResume()
        // Attached on every resume, before registering, so an event never finds errorDialog unset.
        errorDialog = BasePackManager.attach(requireActivity())
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces the listener set in onAttach with the current context, or null if it does not
        // implement ActionSetsListener.
        listener = context as? ActionSetsListener
        progressBar = view.findViewById(R.id.progress_bar)
        noDataText = view.findViewById(R.id.no_data_text)

        setupRecyclerView(view)

        // Adapter and grid setup must run first, since each branch casts the adapter created
        // there.
        when (category) {
            -2 -> (recyclerView.getAdapter() as PresetAdapter).setData(PresetManager.getInstance().exportedPresetNames)
            -1 -> loadActionSets()
            0 -> {
                observeNetworkState()
                observeCategoryPresets()
            }
        }
    }

    /**
     * Opens the preset at once when getPackStates reports nothing; otherwise checks each listed
     * pack.
     */
    private fun applyPreset(preset: Preset?) {
        if (preset == null) {
            return
        }

        // An empty result means every pack the preset needs is installed and matches.
        val packStates = getPackStates(preset)
        if (packStates.size() == 0) {
            openPreset(preset)
        } else {
            val n = packStates.size()
            for (i in 0 until n) {
                val packId = packStates.keyAt(i)
                val descriptor = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
                if (descriptor != null) {
                    // Only packs that are package descriptors or not installed, and not already
                    // downloading, are considered; the only effect here is showing the progress
                    // dialog, whose cancel action runs downloadMissingPacks.
                    if ((descriptor.item is PackageDescriptor || !descriptor.isInstalled) && !PacksSystemDownloader.getInstance().isDownloading(packId)) {
                        // Only free or bought packs can be downloaded.
                        if (descriptor.isFree || AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId)) {
                            if (!progressDialog.isVisible) {
                                progressDialog.show(requireActivity())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each pack id that still needs work to true (installed package whose file ids are null
     * or not all referenced by the preset) or false (not installed). Packs unknown to the pack
     * manager and installed packs of other item types are left out.
     */
    private fun getPackStates(preset: Preset?): SparseBooleanArray {
        val packStates = SparseBooleanArray()
        preset?.let {
            val presetPackIds = getPresetPackIds(it)
            for (packId in it.packageIds) {
                val descriptor = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId) ?: continue
                val installed = descriptor.isInstalled
                // The file check compares the package's file ids with the ids collected from the
                // preset's operation cookies.
                if (installed && descriptor.item is PackageDescriptor) {
                    val packageDescriptor = descriptor.item as PackageDescriptor
                    val fileIds = packageDescriptor.fileIds
                    if (fileIds == null) {
                        packStates.put(packId, true)
                    } else if (!fileIds.all { it in presetPackIds }) {
                        // Some of the files the preset uses are not part of the pack
                        packStates.put(packId, true)
                    }
                } else if (!installed) {
                    // false marks a pack that is known but not installed.
                    packStates.put(packId, false)
                }
            }
        }
        return packStates
    }

    /**
     * Collects the pack or file ids referenced by operation cookies, one or more per operation
     * depending on its type; a null operation list gives an empty list.
     */
    private fun getPresetPackIds(preset: Preset): List<Int> {
        val ids = mutableListOf<Int>()
        val operations = preset.operations
        if (operations != null) {
            for (op in operations) {
                // Each branch casts the cookie to the class its type implies; types not listed add
                // nothing.
                when (op.type) {
                    1 -> ids.add((op.cookie as FrameCookies).getId())
                    16 -> ids.add((op.cookie as TextCookie).fontId)
                    18 -> (op.cookie as MultiTextCookie).textCookieList.forEach { ids.add(it.fontId) }
                    25 -> (op.cookie as StickerOperationCookie).getSvgCookies().forEach { ids.add(it.getId()) }
                    108 -> (op.cookie as SmartEffectCookies).svgCookies.forEach { ids.add(it.getId()) }
                    13 -> ids.add((op.cookie as MaskAlgorithmCookie).getMaskId())
                    14 -> ids.add((op.cookie as PIPEffectCookies).hPackId)
                }
            }
        }
        return ids
    }

    /**
     * Keeps access to the picked folder across restarts by taking a persistable permission, then
     * stores its URI string in preferences.
     */
    private fun onExportFolderPicked(uri: Uri?) {
        if (uri != null) {
            // Permission is taken before the URI string is saved.
            FileIOTools.takePersistableUriPermission(requireActivity(), uri)

            AppCore.getPreferences().putString("EXPORTED_PRESETS_FOLDER_URI", uri.toString())
        }
    }

    /**
     * Loads the preset's operations into the operations manager in preset mode, then routes them
     * by count and by whether a text preset menu key is set.
     */
    private fun openPreset(preset: Preset) {
        if (progressDialog.isVisible) {
            progressDialog.dismiss()
        }

        if (preset.operations.isEmpty()) {
            Toast.makeText(context, "Can't open preset", Toast.LENGTH_SHORT).show()
            return
        }

        // The local list is a copy, so trimming it below leaves the manager's list whole.
        AppCore.getOperationsManager().setOperations(preset.operations)
        val operations = ArrayList(AppCore.getOperationsManager().getOperations())

        AppCore.getOperationsManager().setPresetMode(true)

        // With a preset menu key set, the first operation of type 18 has its cookie returned to
        // the calling activity under "1702" and the activity finishes; without one, a toast
        // reports failure.
        if (!preset.operations.isNullOrEmpty() && presetMenuKey.isNotEmpty()) {
            for (op in operations) {
                if (op.type == 18) {
                    val intent = Intent()
                    intent.putExtra("1702", op.cookie as Parcelable)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().finish()
                    return
                }
            }

            Toast.makeText(context, "Can't open text preset", Toast.LENGTH_SHORT).show()
            return
        }

        // A single operation is edited directly; with more, all but the last are replayed first,
        // and onFinished opens the editor for the last one.
        if (operations.size == 1) {
            val op = operations[0]
            openEditor(op)
        } else {
            // Only the local copy shrinks; AppCore.getOperationsManager() keeps the full list, and
            // onFinished relies on that.
            operations.removeAt(operations.size - 1)
            runOperationsProcessor(operations)
        }

        // Lets an ActionSetsActivity host record which preset is open.
        val activity = activity
        if (activity is ActionSetsActivity) {
            activity.setPresetKey(preset.name)
        }

        // Tags later analytics events with this preset and source, then logs the open.
        AnalyticsSettings.presetId = preset.name
        AnalyticsSettings.source = "PresetEditor_v2"
        AppCore.logEventPairs("PresetEditor_v2", arrayOf("id", preset.name, "status", "opened"))
    }

    /**
     * Action sets get 2 or 3 columns with every item spanning the full width until loadActionSets
     * runs; text presets use 3 columns on large screens and 2 otherwise; other presets take their
     * span count from a resource.
     */
    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        // No item animator, so setItems changes appear without animation.
        recyclerView.setItemAnimator(null)
        recyclerView.setAdapter(createAdapter())
        if (category == -1) {
            RecyclerViewUtils.setGridColumns(recyclerView, if (!AppCore.isLargeScreen()) 2 else 3)
            // Assumes setGridColumns left a GridLayoutManager on the view.
            val lm = recyclerView.layoutManager as GridLayoutManager?
            lm!!.spanSizeLookup = SpanSizeLookup(lm)
        } else if (textPresets) {
            val spanCount = if (AppCore.isLargeScreen()) 3 else 2
            val spacing = resources.getDimensionPixelSize(R.dimen.template_grid_spacing)
            RecyclerViewUtils.setGridDecoration(recyclerView, spanCount, spacing)
        } else {
            val spanCount = resources.getInteger(R.integer.presets_span_count)
            val spacing = resources.getDimensionPixelSize(R.dimen.recycler_view_decorator_space)
            RecyclerViewUtils.setGridDecoration(recyclerView, spanCount, spacing)
        }
    }

    /**
     * Returns whether a network is available, showing a connection error dialog when it is not and
     * none is already showing.
     */
    private fun checkConnection(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            // Avoids stacking dialogs when the user taps several presets while offline.
            if (!SimpleDialogFragment.isShowing()) {
                SimpleDialogFragment.newBuilder()
                    .setTitleId(R.string.add_ons_download_error)
                    .setMessageId(R.string.connection_error)
                    .setNegativeTextId(R.string.close)
                    .build().show(requireActivity())
            }
            return false
        }
        return true
    }

    /**
     * Observe for presets loading process
     */
    private class CategoryPresetsCollector(private val fragment: ActionSetsCategoryFragment) : FlowCollector<PresetsResult<List<String>>> {
        /**
         * Emissions arrive on the main thread of the collecting coroutine, so views are updated
         * directly.
         */
        override suspend fun emit(value: PresetsResult<List<String>>) {
            when (value) {
                is PresetsResult.Loading -> fragment.progressBar.setVisibility(View.VISIBLE)
                is PresetsResult.Success -> {
                    // The empty-state text follows the new list: shown for zero presets, hidden
                    // otherwise.
                    fragment.progressBar.setVisibility(View.GONE)
                    fragment.noDataText.setVisibility(if (value.value.isEmpty()) View.VISIBLE else View.GONE)
                    (fragment.recyclerView.getAdapter() as PresetAdapter).setData(value.value)
                }
                is PresetsResult.Error -> {
                    fragment.progressBar.setVisibility(View.GONE)
                    // An error keeps whatever presets were already shown and only shows the empty
                    // text when there are none.
                    val adapter = fragment.recyclerView.getAdapter() as PresetAdapter
                    fragment.noDataText.setVisibility(if (adapter.getItemCount() == 0) View.VISIBLE else View.GONE)
                }
            }
        }
    }

    /**
     * Makes every position span all columns, so each item fills a row.
     */
    private class SpanSizeLookup(private val layoutManager: GridLayoutManager) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return layoutManager.spanCount
        }
    }

    /**
     * onFinished is not assumed to run on the main thread, so UI work is posted with
     * runOnUiThread. activity!! throws if the fragment has been detached by then.
     */
    private inner class OperationCallback internal constructor(private val session: EditableImage, private val fragment: ActionSetsCategoryFragment) : OperationProcessor.ProcessingListener() {
        override fun onStart() {}
        /**
         * The dialog is dismissed on each result as well as in onFinished.
         */
        override fun onResult(bmp: Bitmap) {
            fragment.progressDialog.dismiss()
        }

        /**
         * Releases the session first, then on the UI thread clears processing and opens the editor
         * for the last operation of the manager's list, which openPreset left out of the replay.
         */
        override fun onFinished(argb: IntArray?, width: Int, height: Int) {
            session.release()

            fragment.activity!!.runOnUiThread {
                fragment.progressDialog.dismiss()
                fragment.processing = false
                val manager = AppCore.getOperationsManager()
                // Only a non-empty list in preset mode leads to an editor; otherwise processing
                // just ends.
                if (manager.isPresetMode() && !manager.isEmpty()) {
                    val operationsCopy = ArrayList(manager.getOperations())
                    fragment.openEditor(operationsCopy[operationsCopy.size - 1])
                }
            }
        }

        /**
         * Each step with pixel data is recorded in the operations manager with its result bitmap
         * and becomes the session's current bitmap; a step without pixels changes nothing.
         */
        override fun onProgress(argb: IntArray?, width: Int, height: Int, operation: Operation, progress: Int) {
            argb?.let {
                // The pixel array is read as ARGB_8888 with the reported width and height.
                val resultBitmap = Bitmap.createBitmap(it, width, height, Bitmap.Config.ARGB_8888)
                AppCore.getOperationsManager().addOperation(operation, resultBitmap)
                session.updateBitmap(resultBitmap, null, false)
            }
        }
    }

    /**
     * Implemented by the host activity to learn that the last action set was deleted.
     */
    interface ActionSetsListener {
        fun onOperationsEmpty()
    }

    companion object {
        /**
         * Builds the argument bundle read in onCreate and observeCategoryPresets; null strings are
         * stored as null and read back as defaults.
         */
        fun createArguments(
            category: Int, title: String, presetsSku: String? = null,
            presetMenuKey: String? = null, textPresets: Boolean = false
        ): Bundle {
            val bundle = Bundle()
            bundle.putInt("CATEGORY", category)
            bundle.putString("TITLE", title)
            bundle.putString("PRESETS_SKU", presetsSku)
            bundle.putString("PRESET_MENU_KEY", presetMenuKey)
            bundle.putBoolean("TEXT_PRESETS", textPresets)
            return bundle
        }

        fun newInstance(arguments: Bundle): ActionSetsCategoryFragment {
            val fragment = ActionSetsCategoryFragment()
            // Copies the given bundle so later changes to the caller's bundle do not reach the
            // fragment.
            val b = Bundle()
            b.putAll(arguments)
            fragment.arguments = b
            return fragment
        }
    }
}
