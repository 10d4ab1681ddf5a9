/*
 * Binds a DrawerLayout root and its children: a content area, a FrameLayout container, a
 * NavigationView, tabs, a toolbar and a ViewPager2. The content and toolbar are wrapped in nested
 * bindings, ContainerBinding and ToolbarBinding, so their own casts run during this bind. The
 * inflate overloads build the tree from R.layout.drawer_layout and pass its root to bind.
 * drawerLayout and drawer hold the same object.
 */
package app.ui.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.ixlevia.telmelix.visual.components.ClipartSwipeyTabs;

import app.resources.IdResources;

public final class DrawerLayoutBinding implements ViewBinding {
  private final DrawerLayout drawerLayout;

  public final ContainerBinding content;

  public final DrawerLayout drawer;

  public final FrameLayout container;

  public final NavigationView navigationView;

  public final ClipartSwipeyTabs tabs;

  public final ToolbarBinding toolbar;

  public final ViewPager2 pager;

  private DrawerLayoutBinding(DrawerLayout drawerLayout, ContainerBinding content, DrawerLayout drawer,
      FrameLayout container, NavigationView navigationView, ClipartSwipeyTabs tabs, ToolbarBinding toolbar,
      ViewPager2 pager) {
    this.drawerLayout = drawerLayout;
    this.content = content;
    this.drawer = drawer;
    this.container = container;
    this.navigationView = navigationView;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.pager = pager;
  }

  /**
   * Lookup order is content, container, navigationView, tabs, toolbar, pager; the first missing
   * one stops the chain, and its ID goes into the exception.
   */
  public static DrawerLayoutBinding bind(View view) {
    int id = IdResources.content;
    View contentView = ViewBindings.findChildViewById(view, id);
    if (contentView != null) {
      // ContainerBinding.bind casts contentView to RelativeLayout here, so a content view of
      // another type throws ClassCastException before the remaining lookups run.
      ContainerBinding content = ContainerBinding.bind(contentView);
      // The root is cast before the later children are checked, so a root that is not a
      // DrawerLayout fails with ClassCastException even if a later child is missing.
      DrawerLayout drawer = (DrawerLayout) view;
      id = IdResources.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(view, id);
      if (container != null) {
        id = IdResources.navigationView;
        NavigationView navigationView = (NavigationView) ViewBindings.findChildViewById(view, id);
        if (navigationView != null) {
          id = IdResources.tabs;
          ClipartSwipeyTabs tabs = (ClipartSwipeyTabs) ViewBindings.findChildViewById(view, id);
          if (tabs != null) {
            id = IdResources.toolbar;
            View toolbarView = ViewBindings.findChildViewById(view, id);
            if (toolbarView != null) {
              ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
              id = IdResources.pager;
              ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(view, id);
              if (pager != null) {
                return new DrawerLayoutBinding(drawer, content, drawer, container, navigationView, tabs,
                    toolbar, pager);
              }
            }
          }
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static DrawerLayoutBinding inflate(LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from a parent, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  public static DrawerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public DrawerLayout getRoot() {
    return drawerLayout;
  }
}
