/*
 * Builds the start screen's side drawer menu as a flat list of adapter items and keeps it in step
 * with premium status. rebuildMenu assembles optional title entries, then main, support and
 * settings sections separated by spacer items. It hands the list to FastAdapterDiffUtil so only
 * changed rows are updated. The spacer after the main section carries defaultSpacing(), which
 * updatePremiumItem later uses to find where to insert an item without a full rebuild.
 */
package com.ixlevia.telmelix.visual.fragment.startscreen

import app.adapters.ActionItem
import app.adapters.EmptyItem
import app.adapters.EmptyItem2
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.DrawerCategoriesMenuDelegate
import com.ixlevia.telmelix.visual.viewmodel.MainMenuViewModel.MainMenuAction
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.mikepenz.fastadapter.IItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Side drawer categories menu shown on the start screen
 */
class StartScreenDrawerCategoriesSideMenuDelegate(
    lifecycleOwner: LifecycleOwner,
    drawerLayout: DrawerLayout,
    navigationView: NavigationView,
    allowItemSelection: Boolean = false,
    onMenuClick: (IItem<out RecyclerView.ViewHolder>, Int) -> Unit
) : DrawerCategoriesMenuDelegate(lifecycleOwner, drawerLayout, navigationView, allowItemSelection, onMenuClick) {

    /**
     * Returns the main section's actions in fixed order. The trailing EmptyItem is added only when
     * the caller passes true and AppCore reports subscription support, the same pair of checks
     * updatePremiumItem applies.
     */
    private fun buildMainItems(addPremiumItem: Boolean): List<IItem<out RecyclerView.ViewHolder>> {
        return buildList {
            add(ActionItem(MainMenuAction.WhatsNew, R.drawable.ic_whats_new, R.string.main_menu_new_features_label))
            add(ActionItem(MainMenuAction.AddOns(true), R.drawable.ic_addons, R.string.addons))
            add(ActionItem(MainMenuAction.Gallery(true), R.drawable.ic_gallery, R.string.gallery))
            add(ActionItem(MainMenuAction.Projects(true), R.drawable.ic_projects, R.string.main_menu_projects_label))
            add(ActionItem(MainMenuAction.Recents, R.drawable.ic_recent, R.string.main_menu_recents))
            add(ActionItem(MainMenuAction.EmptyLayer(true), R.drawable.ic_empty_layer, R.string.empty_layer_menu_title))
            add(ActionItem(MainMenuAction.Questionnaire, R.drawable.ic_wizard, R.string.questionnaire_label))

            if (addPremiumItem && AppCore.isSubscriptionSupported()) {
                add(EmptyItem())
            }
        }
    }

    /**
     * Support section: a fixed list of four actions with no conditions.
     */
    private fun buildSupportItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return buildList {
            add(ActionItem(MainMenuAction.Tutorials(true), R.drawable.ic_video_tutorials, R.string.video_tutorials))
            add(ActionItem(MainMenuAction.FAQ, R.drawable.ic_faq, R.string.faq))
            add(ActionItem(MainMenuAction.Support, R.drawable.ic_support, R.string.support_tool_label))
            add(ActionItem(MainMenuAction.Like, R.drawable.ic_like, R.string.main_menu_like_it_label))
        }
    }

    /**
     * Settings section: a fixed list of four actions.
     */
    private fun buildSettingsItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return buildList {
            add(ActionItem(MainMenuAction.Settings, R.drawable.ic_settings, com.ironsource.sdk.mediation.R.string.settings))
            add(ActionItem(MainMenuAction.About, R.drawable.ic_about, R.string.about))
            add(ActionItem(MainMenuAction.ShareApp, R.drawable.ic_share, R.string.share_app))
            add(ActionItem(MainMenuAction.SuggestAFeature, R.drawable.ic_suggest_a_feature, R.string.suggest_a_feature))
        }
    }

    /**
     * Builds the whole list again on each call and lets the diff decide which rows change.
     */
    override fun rebuildMenu(titleCollection: Collection<String>) {
        val updatedItems = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        // With no titles, neither the title items nor their separator are added, so the list
        // starts directly with the main section.
        if (!titleCollection.isEmpty()) {
            updatedItems += buildTitleItems(titleCollection, titleOptions())
            updatedItems += EmptyItem2()
        }

        val isPremiumUser = AppCore.isPremium()
        updatedItems += buildMainItems(isPremiumUser)
        // Only this spacer is given defaultSpacing(); updatePremiumItem finds the end of the main
        // section by matching that value.
        updatedItems += EmptyItem2(spacing = defaultSpacing())
        updatedItems += buildSupportItems()
        updatedItems += EmptyItem2()
        updatedItems += buildSettingsItems()

        // Diffing against the current adapter items and applying the result updates only the
        // changed rows instead of replacing the whole list.
        val diff = FastAdapterDiffUtil.calculateDiff(adapter, updatedItems)
        FastAdapterDiffUtil.set(adapter, diff)
    }

    /**
     * Posting the scroll on the main dispatcher resets the list to the top each time the drawer
     * closes, so it shows the first item when opened again.
     */
    override fun onDrawerClosed(drawerView: View) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Adds or removes a single item to match the current premium state without rebuilding the
     * menu; a position of -1 from menuState means the item is not present.
     */
    fun updatePremiumItem() {
        val premiumItemPos = menuState.getPosition(R.id.premium_item.toLong())

        if (AppCore.isPremium() && AppCore.isSubscriptionSupported()) {
            if (premiumItemPos == -1) {
                // The premium item goes right after the spacer that closes the main section
                val index = adapter.adapterItems.indexOfFirst { item ->
                    item is EmptyItem2 && item.spacing == defaultSpacing()
                }
                // If no matching spacer exists, indexOfFirst gives -1 and the item is inserted at
                // position 0.
                adapter.add(index + 1, EmptyItem())
            }
        } else {
            // Removal is keyed by identifier, so it works wherever the item currently sits in the
            // list.
            if (premiumItemPos != -1) {
                adapter.removeByIdentifier(R.id.premium_item.toLong())
            }
        }
    }
}
