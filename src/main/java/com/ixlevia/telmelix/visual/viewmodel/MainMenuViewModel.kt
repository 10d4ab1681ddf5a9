/*
 * Holds main-menu state and relays menu choices as events. Callers pass a MainMenuAction to
 * sendAction, and observers of actions receive it and then a null. packId, skipShowDialog and
 * instrument are kept in the SavedStateHandle through delegates rather than in plain fields.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.extensions.ParcelableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate

class MainMenuViewModel(private val stateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Each subclass names one menu destination or command. Data classes carry the argument that
     * choice needs, and data objects carry none.
     */
    sealed class MainMenuAction {
        /**
         * This -1 default is the same value the packId property's delegate lambda yields.
         */
        data class Browse(val packId: Int = -1) : MainMenuAction()
        data class Tutorials(private val fromSideMenu: Boolean = false) : MainMenuAction()
        data class Gallery(val fromSideMenu: Boolean = false) : MainMenuAction()
        data class Projects(val fromSideMenu: Boolean = false) : MainMenuAction()

        data class Camera(val packId: Int = -1) : MainMenuAction()

        data class AddOns(val fromSideMenu: Boolean = false) : MainMenuAction()

        data object FAQ: MainMenuAction()

        data object WhatsNew: MainMenuAction()

        data object Support: MainMenuAction()

        data object UpdatePremiumSideMenu: MainMenuAction()

        data class Subscription(val fromSideMenu: Boolean = false) : MainMenuAction()

        data object SuggestAFeature: MainMenuAction()

        data object About: MainMenuAction()

        data object Settings: MainMenuAction()

        data object Questionnaire: MainMenuAction()

        data object Collage: MainMenuAction()

        data object Belnebex: MainMenuAction()

        data object CollageOptions: MainMenuAction()

        data object ArtCollage: MainMenuAction()

        data class EmptyLayer(val fromSideMenu: Boolean = false) : MainMenuAction()

        /**
         * The position is passed through as given, with no range check here.
         */
        data class SelectCategory(val position: Int) : MainMenuAction()

        data object Like: MainMenuAction()

        data object ShareApp: MainMenuAction()

        data object Recents: MainMenuAction()

        data object OnSubscribe: MainMenuAction()
    }

    /**
     * Only sendAction writes this, and actions exposes it read-only.
     */
    private val actionEvents = MutableLiveData<MainMenuAction>()

    var packId: Int by SerializableValueDelegate(stateHandle, { -1 }, null)

    var skipShowDialog: Boolean by SerializableValueDelegate(stateHandle, { false }, null)

    /**
     * This is Parcelable, so it uses a different delegate, with null passed as its default.
     */
    var instrument: InstrumentInfo? by ParcelableSavedStateDelegate(stateHandle, null, null)

    val actions: LiveData<MainMenuAction>
        get() = actionEvents

    // Emits the action once, then clears it so it is not redelivered to new observers
    fun sendAction(action: MainMenuAction) {
        // setValue must run on the main thread, and each active observer receives the action
        // synchronously here.
        actionEvents.value = action
        // Observers are then called again with null, so they must handle it, and later observers
        // see only null.
        actionEvents.value = null
    }
}
