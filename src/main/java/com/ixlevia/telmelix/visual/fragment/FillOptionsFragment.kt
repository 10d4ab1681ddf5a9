/*
 * Shows the fill options as a tab strip over a pager with one page per tab, built from the tab
 * list in the arguments, and opens on the selected tab index from the arguments. Listeners set
 * through the setters are stored and copied into each child page as it attaches, so they must be
 * set before the children attach to reach them; onDetach clears the stored copies. Back presses go
 * to the current page first when it is a BackPressHandler, and the fragment pops itself
 * afterwards. An "APPLY_REQUEST_CODE" result from any child also pops it.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitNextFrame
import com.ixlevia.telmelix.core.AppCore
import app.binding.TabPagerBinding as FragmentViewPagerBinding
import com.ixlevia.telmelix.visual.adapter.FillOptionsPagerAdapter
import com.ixlevia.telmelix.visual.adapter.FillOptionsTab
import f.ThemeUtils
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import listeners.BackPressHandler
import wh.BackPressListener
import wh.CancelListener
import wh.ContentSelectionCallback
import listeners.CustomScrollBarListener
import wh.FillOptionsCallback
import wh.IntCallback
import wh.PreviewController
import com.ixlevia.telmelix.visual.components.ProgressListener

class FillOptionsFragment : Fragment(R.layout.fragment_view_pager),
  View.OnClickListener,
  PreviewController,
  ContentSelectionCallback,
  ProgressListener {

  private val binding by viewBinding(FragmentViewPagerBinding::bind)

  /**
   * None of these listeners is called here; each is only handed on to child pages in
   * registerChildFragmentListener.
   */
  private var colorListener: IntCallback<Int>? = null
  private var alphaListener: IntCallback<Int>? = null
  private var fillListener: FillOptionsCallback? = null
  private var brushListener: CustomScrollBarListener? = null
  private var textureListener: CancelListener? = null
  private var gradientListener: BackPressListener? = null
  /**
   * Held in a field so the same instance created in setupViewPager is the one passed to
   * tabLayout.J in handleBackPressed.
   */
  private var tabSelectedListener: TabLayout.d_2? = null

  fun setTextureListener(h: CancelListener?) {
    textureListener = h
  }

  fun setGradientListener(i: BackPressListener?) {
    gradientListener = i
  }

  fun setColorListener(c: IntCallback<Int>?) {
    colorListener = c
  }

  fun setAlphaListener(d: IntCallback<Int>?) {
    alphaListener = d
  }

  fun setFillListener(f: FillOptionsCallback?) {
    fillListener = f
  }

  fun setBrushListener(g: CustomScrollBarListener?) {
    brushListener = g
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupViewPager()
    registerBackCallback()
    registerChildFragmentListener()

    // The result bundle is ignored: any result under this key removes this whole fragment from the
    // parent back stack.
    childFragmentManager.setFragmentResultListener("APPLY_REQUEST_CODE", this) { _, _ ->
      parentFragmentManager.popBackStack()
    }
  }

  private fun setupViewPager() = with(binding) {
    // A missing or non-list argument falls back to an empty list; the cast is unchecked, so
    // element types are not verified here.
    val argsList: ArrayList<FillOptionsTab> =
      arguments
        ?.get("ARG_OPTIONS_TAB_LIST") as? ArrayList<FillOptionsTab>
        ?: ArrayList()
    val viewPager = viewPager
    // A limit equal to the tab count keeps every page alive, which lets getFragmentAt reach
    // inactive pages in applyValueToOtherTabs, refreshInactiveTabs and onScrollValueChanged.
    viewPager.offscreenPageLimit = argsList.size
    // Swiping is off, so pages change only through the tab strip or setCurrentItem.
    viewPager.isUserInputEnabled = false

    val pagerAdapter = FillOptionsPagerAdapter(
      childFragmentManager,
      lifecycle,
      argsList,
    )

    viewPager.adapter = pagerAdapter

    // Only b acts: for a non-null tab it passes tab.g() to notifyTabSelected; a and c do nothing.
    tabSelectedListener = object : TabLayout.d_2 {
      override fun b(tab: TabLayout.Tab?) {
        if (tab != null) {
          notifyTabSelected(tab.g())
        }
      }
      override fun a(tab: TabLayout.Tab?) {}
      override fun c(tab: TabLayout.Tab?) {}
    }
    tabLayout.g(tabSelectedListener)

    // Runs once per position: the icon is tinted with a selector so its color follows the tab
    // state, and the content description is chosen by the tab's type.
    TabLayoutMediator(tabLayout, viewPager, true, false) { tab, position ->
      tab.setIcon(ContextCompat.getDrawable(requireContext(), argsList[position].iconRes))
      tab.icon?.setTintList(
        ThemeUtils.getColorStateList(requireContext(), R.color.tab_icon_color_selector)
      )
      tab.r(position)
      when (argsList[position]) {
        is FillOptionsTab.Color -> AppCore.getBillingHelper().setContentDescriptionRes(tab.view, R.id.tab_color)
        is FillOptionsTab.BackgroundTexture -> AppCore.getBillingHelper().setContentDescriptionRes(tab.view, R.id.tab_background_texture)
        is FillOptionsTab.Gradient -> AppCore.getBillingHelper().setContentDescriptionRes(tab.view, R.id.tab_gradient)
        is FillOptionsTab.Texture -> AppCore.getBillingHelper().setContentDescriptionRes(tab.view, R.id.tab_texture)
      }

    }.a()


    // A missing argument gives 0; a negative value skips both the jump and the refresh. For
    // example, 2 with three tabs opens the third page with no scroll animation.
    val initialTabIndex = arguments?.get("ARG_SELECTED_TAB") as? Int ?: 0
    if (initialTabIndex >= 0) {
      viewPager.setCurrentItem(initialTabIndex, false)
      // Let the pager settle on the selected page before refreshing the others
      lifecycleScope.launch {
        viewPager.awaitNextFrame()
        refreshInactiveTabs()
      }
    }
  }

  private fun handleBackPressed() {
    val viewPager = binding.viewPager
    // If there is no adapter, no fragment at the current index, or it is not a BackPressHandler,
    // the fragment pops straight away.
    val adapter = viewPager.adapter as? FillOptionsPagerAdapter
    adapter?.getFragmentAt(viewPager.currentItem)?.let { currentFragment ->
      if (currentFragment is BackPressHandler) {
        val handled = currentFragment.onBackPressed()
        // Pops only when onBackPressed returns true; a false result leaves this fragment in place.
        if (!handled) return
      }
    }
    binding.tabLayout.J(tabSelectedListener)
    parentFragmentManager.popBackStack()
  }

  private fun registerBackCallback() {
    // The callback is tied to this fragment's lifecycle, and while it is enabled it takes every
    // back press, so handleBackPressed decides all of them.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      handleBackPressed()
    }
  }

  private fun registerChildFragmentListener() {
    // Runs for every child attach, copying the listener values held at that moment;
    // ColorPickerFragment also gets this fragment as its previewController and progressListener.
    childFragmentManager.addFragmentOnAttachListener { _, fragment ->
      when (fragment) {
        is ColorPickerFragment -> {
          fragment.previewController = this
          fragment.progressListener = this
          fragment.intCallback = colorListener
          fragment.scrollBarListener = fillListener
          fragment.colorChangeCallback = brushListener
          fragment.cancelListener = textureListener
          fragment.backPressListener = gradientListener
        }
        is TextureOptionsFragment -> {
          fragment.selectionListener = alphaListener
          fragment.scrollBarListener = fillListener
          fragment.customScrollBarListener = brushListener
          fragment.cancelListener = textureListener
          fragment.backPressListener = gradientListener
        }
        is GradientOptionsFragment -> {
          fragment.valueCallback = alphaListener
          fragment.valueChangeListener = fillListener
          fragment.customScrollBarListener = brushListener
          fragment.closeListener = textureListener
          fragment.dismissListener = gradientListener
        }
      }
    }
  }


  /**
   * Skips the current page. For example, with three tabs and page 1 current, pages 0 and 2 get the
   * value; a null or unmatched fragment is passed over.
   */
  fun applyValueToOtherTabs(progressIndex: Int) {
    val adapter = binding.viewPager.adapter as? FillOptionsPagerAdapter ?: return
    for (i in 0 until adapter.itemCount) {
      if (i == binding.viewPager.currentItem) continue
      when (val f = adapter.getFragmentAt(i)) {
        is ColorPickerFragment -> {
          f.progressIndex = progressIndex
        }
        is TextureOptionsFragment -> {
          f.progress = progressIndex
        }
        is GradientOptionsFragment -> {
          f.progress = progressIndex
        }
      }
    }
  }

  /**
   * Called once after the initial page is set; the current page is left untouched while the others
   * reload.
   */
  fun refreshInactiveTabs() {
    val adapter = binding.viewPager.adapter as? FillOptionsPagerAdapter ?: return
    for (i in 0 until adapter.itemCount) {
      if (i == binding.viewPager.currentItem) continue
      when (val f = adapter.getFragmentAt(i)) {
        is ColorPickerFragment -> f.refreshColorPicker()
        is TextureOptionsFragment -> {
          f.reloadIfResumed()
          f.reloadPacks()
        }
        is GradientOptionsFragment -> {
          f.clearSelection()
          f.reload()
        }
      }
    }
  }

  /**
   * Unlike the two methods above, this includes the current page and forwards to every child that
   * implements ContentSelectionCallback.
   */
  override fun onScrollValueChanged(progress: Int) {
    val adapter = binding.viewPager.adapter as? FillOptionsPagerAdapter ?: return
    for (i in 0 until adapter.itemCount) {
      val f = adapter.getFragmentAt(i)
      if (f is ContentSelectionCallback) {
        f.onScrollValueChanged(progress)
      }
    }
  }

  override fun onTabsVisibilityChanged(isTabVisible: Boolean) {
    // A true flag shows the tab strip, and false hides it.
    binding.tabLayout.isVisible = isTabVisible
  }

  /**
   * Only texture and gradient pages reload on selection; a color page or a missing fragment does
   * nothing.
   */
  fun notifyTabSelected(position: Int) {
    val adapter = binding.viewPager.adapter as? FillOptionsPagerAdapter ?: return
    when (val f = adapter.getFragmentAt(position)) {
      is TextureOptionsFragment -> {
        f.reloadPacks()
      }

      is GradientOptionsFragment -> {
        f.reload()
      }
    }
  }



  /**
   * Inverse of onTabsVisibilityChanged: a visible preview hides the tabs. Both write the same
   * view, so the later call wins.
   */
  override fun onPreviewVisibilityChanged(isPreviewVisible: Boolean) {
    binding.tabLayout.isVisible = !isPreviewVisible
  }

  override fun onClick(v: View) {
    // Only the back button id is handled; clicks from other views are ignored.
    when (v.id) {
      R.id.back_button -> handleBackPressed()
    }
  }

  override fun onDetach() {
    // Children that have already attached keep their own copies; only pages attaching later
    // receive nulls.
    super.onDetach()
    colorListener = null
    alphaListener = null
    fillListener = null
    brushListener = null
    textureListener = null
    gradientListener = null
  }

  companion object {
    /**
     * The keys and types match the reads in setupViewPager, so the Int stored for selectedTab
     * passes the "as? Int" cast there.
     */
    fun newInstance(tabList: ArrayList<FillOptionsTab>, selectedTab: Int): FillOptionsFragment {
      return FillOptionsFragment().apply {
        val args = Bundle()
        args.putParcelableArrayList("ARG_OPTIONS_TAB_LIST", tabList)
        args.putInt("ARG_SELECTED_TAB", selectedTab)
        arguments = args
      }
    }
  }
}
