package com.ixlevia.telmelix.visual

import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TitleItem
import com.google.android.material.navigation.NavigationView
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension

/**
 * A side menu in a drawer: the rows that [rebuildMenu] builds, listed in the navigation view. A tap
 * on a row closes the drawer and hands the row and its position to onMenuClick. Back, while the
 * drawer is open, closes it first.
 */
abstract class DrawerCategoriesMenuDelegate(
    protected val lifecycleOwner: LifecycleOwner,
    protected val drawerLayout: DrawerLayout,
    protected val navigationView: NavigationView,
    allowItemSelection: Boolean,
    private val onMenuClick: (IItem<out RecyclerView.ViewHolder>, Int) -> Unit
) : DrawerLayout.SimpleDrawerListener() {

    protected val adapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    protected val menuState: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(adapter)
    protected val recyclerView = RecyclerView(navigationView.context)

    private val closeOnBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = drawerLayout.closeDrawer(navigationView)
    }

    init {
        menuState.getSelectExtension().isSelectable = allowItemSelection
        menuState.onClickListener = { _, _, item, position ->
            drawerLayout.closeDrawer(navigationView)
            onMenuClick(item, position)
            true
        }
        recyclerView.layoutManager = LinearLayoutManager(navigationView.context)
        recyclerView.adapter = menuState
        navigationView.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        drawerLayout.addDrawerListener(this)
        (lifecycleOwner as? OnBackPressedDispatcherOwner)?.onBackPressedDispatcher?.addCallback(lifecycleOwner, closeOnBack)
    }

    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_IDLE) closeOnBack.isEnabled = drawerLayout.isDrawerOpen(navigationView)
    }

    /**
     * Puts the rows in the menu, headed by [titleCollection] when it holds any.
     */
    abstract fun rebuildMenu(titleCollection: Collection<String>)

    fun openMenu() = drawerLayout.openDrawer(navigationView)

    /**
     * One heading row a title, each marked with [colorRes].
     */
    protected fun buildTitleItems(titleCollection: Collection<String>, colorRes: Int): List<IItem<out RecyclerView.ViewHolder>> =
        titleCollection.map { TitleItem(it, colorRes) }

    protected open fun titleOptions(): Int = R.color.main_menu_browse

    /**
     * The height of the spacer that closes the menu's main section, in pixels.
     */
    protected fun defaultSpacing(): Int = navigationView.resources.getDimensionPixelSize(R.dimen.card_default_spacing)
}
