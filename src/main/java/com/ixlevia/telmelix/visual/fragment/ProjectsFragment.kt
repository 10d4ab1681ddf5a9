package com.ixlevia.telmelix.visual.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.ProjectVideoItem
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.project.ProjectHelper
import com.ixlevia.telmelix.visual.viewmodel.ProjectsViewModel
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The saved projects of ProjectsActivity: a grid of their previews from the projects table. A long
 * press selects projects, the delete button removes the selected ones, back clears the selection.
 */
class ProjectsFragment : Fragment() {
    private val viewModel: ProjectsViewModel by viewModels()
    private val items = ItemAdapter<GenericItem>()
    private val fastAdapter = FastAdapter.with(items)
    private val selectExtension = fastAdapter.getSelectExtension().apply {
        isSelectable = true
        multiSelect = true
        selectOnLongClick = true
    }
    private var itemClickListener: ((View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean)? = null
    private var deleteButton: View? = null

    /** Picks the folder the projects are kept in; the projects move there and are listed again. */
    var rootDirLauncher: ActivityResultLauncher<Uri?>? = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let { onRootDirPicked(it) }
    }
        private set

    fun setOnItemClickListener(listener: (View?, IAdapter<GenericItem>, GenericItem, Int) -> Boolean) {
        itemClickListener = listener
    }

    fun canHandleBack() = selectExtension.selections.isNotEmpty()

    fun handleBack() {
        selectExtension.deselect()
        updateDeleteButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_projects, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = fastAdapter
        // While projects are selected a tap selects too; otherwise it opens the project.
        fastAdapter.onClickListener = { v, adapter, item, position ->
            if (canHandleBack()) {
                selectExtension.toggleSelection(position)
                updateDeleteButton()
                true
            } else itemClickListener?.invoke(v, adapter, item, position) ?: false
        }
        selectExtension.selectionListener = object : com.mikepenz.fastadapter.ISelectionListener<GenericItem> {
            override fun onSelectionChanged(item: GenericItem, selected: Boolean) = updateDeleteButton()
        }
        deleteButton = view.findViewById<View>(R.id.delete_button).apply {
            setOnClickListener { deleteSelected() }
        }

        val progress = view.findViewById<ProgressBar>(R.id.progress)
        viewModel.loading.observe(viewLifecycleOwner) { progress.isVisible = it }
        val requestManager = Glide.with(this)
        viewModel.projects.observe(viewLifecycleOwner) { projects ->
            // Newest first.
            items.set(projects.sortedByDescending { it.dateModified }.map { ProjectVideoItem(requestManager, it) })
            updateDeleteButton()
        }
        viewModel.load()
    }

    private fun updateDeleteButton() {
        deleteButton?.isVisible = canHandleBack()
    }

    private fun deleteSelected() {
        val names = selectExtension.selectedItems.mapNotNull { (it as? ProjectVideoItem)?.project?.projectName }
        selectExtension.deselect()
        updateDeleteButton()
        // The table's rows go with the folders, and the list follows the table.
        GlobalScope.launch(Dispatchers.IO) { names.forEach { ProjectHelper.deleteProject(it) } }
    }

    private fun onRootDirPicked(uri: Uri) {
        val context = requireContext()
        val lastDirUriString = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI")
        if (lastDirUriString == uri.toString()) return
        FileIOTools.takePersistableUriPermission(context, uri)
        ProjectHelper.moveProjectsToNewFolder(uri, {}) {
            AppCore.getPreferences().putString("PROJECTS_ROOT_DIR_URI", uri.toString())
            if (ProjectHelper.isRetrieveActive()) {
                ProjectHelper.cancelRetrieveJob()
            }
            ProjectHelper.retrieveProjects()
        }
    }
}
