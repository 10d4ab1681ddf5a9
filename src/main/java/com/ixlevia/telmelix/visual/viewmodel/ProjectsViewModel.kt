/*
 * Exposes the stored project list and a loading flag to the UI as LiveData. load() turns the DAO's
 * LiveData into a flow, maps each new list of entities to projects and then ends loading, either
 * at once or after the running retrieve job finishes. retrieveProjects() starts a retrieval
 * through ProjectHelper only when none is active. Both paths end loading through
 * hideLoadingOnJobCompletion, which waits LOADING_DELAY after the job completes.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.project.Project
import com.ixlevia.telmelix.utils.project.ProjectHelper
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class ProjectsViewModel : ViewModel() {
    /**
     * Loading starts true when a retrieve is already running as the view model is created.
     */
    private val mutableLoading = MutableLiveData(ProjectHelper.isRetrieveActive())
    private val mutableProjects = MutableLiveData<List<Project>>()
    private val projectDao = ProjectsDatabase.getDatabase().projectDao()

    val loading: LiveData<Boolean>
        get() {
            return mutableLoading
        }

    val projects: LiveData<List<Project>>
        get() {
            return mutableProjects
        }

    private fun hideLoadingOnJobCompletion() {
        // With no retrieve job nothing is scheduled and the flag keeps its value. The completion
        // handler may run on any thread, so it relaunches in viewModelScope before setting
        // LiveData.value, which must happen on the main thread.
        ProjectHelper.getRetrieveJob()?.invokeOnCompletion {
            viewModelScope.launch {
                delay(LOADING_DELAY)
                setLoading(false)
            }
        }
    }

    private fun setLoading(isLoading: Boolean) {
        mutableLoading.value = isLoading
    }

    private fun setProjects(projects: List<Project>) {
        mutableProjects.value = projects
    }

    fun load() {
        viewModelScope.launch {
            projectDao.getAll().asFlow()
                .distinctUntilChanged()
                .onStart {
                    // The spinner is shown only when a projects root directory is configured, i.e.
                    // the returned value is non-empty.
                    setLoading(ProjectHelper.getProjectsRootDir().isNotEmpty())
                }
                .onEach {
                    // A null list from the DAO is treated as an empty one.
                    setProjects(it.orEmpty().map { entity -> entity.toSettings() })

                    // While retrieval is still running, a partial list keeps loading true until
                    // the job completes.
                    if (ProjectHelper.isRetrieveActive()) {
                        hideLoadingOnJobCompletion()
                    } else {
                        setLoading(false)
                    }
                }
                .onEmpty {
                    retrieveProjects()
                }
                .launchIn(viewModelScope)
        }
    }

    fun retrieveProjects() {
        viewModelScope.launch {
            // Skips starting a second retrieval; the completion hook is attached either way.
            if (!ProjectHelper.isRetrieveActive()) {
                setLoading(true)
                ProjectHelper.retrieveProjects()
            }

            hideLoadingOnJobCompletion()
        }
    }

    companion object {
        /**
         * Milliseconds to wait after the job ends before hiding loading.
         */
        private const val LOADING_DELAY = 100L
    }
}
