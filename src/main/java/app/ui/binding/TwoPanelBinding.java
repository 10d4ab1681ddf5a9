/*
 * Binds a RelativeLayout root with header and footer panels as children. The root itself serves as
 * contentPanel, so only two IDs are looked up. bind throws a NullPointerException naming the first
 * missing panel.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class TwoPanelBinding implements ViewBinding {
  private final RelativeLayout root;

  public final RelativeLayout headerPanel;

  public final RelativeLayout contentPanel;

  public final RelativeLayout footerPanel;

  private TwoPanelBinding(RelativeLayout root, RelativeLayout headerPanel, RelativeLayout contentPanel,
      RelativeLayout footerPanel) {
    this.root = root;
    this.headerPanel = headerPanel;
    this.contentPanel = contentPanel;
    this.footerPanel = footerPanel;
  }

  public static TwoPanelBinding bind(View view) {
    int id = IdResources.headerPanel;
    RelativeLayout headerPanel = (RelativeLayout) ViewBindings.findChildViewById(view, id);
    if (headerPanel != null) {
      // The root is cast here, between the two lookups, so a root that is not a RelativeLayout
      // throws ClassCastException before the footer is checked.
      RelativeLayout contentPanel = (RelativeLayout) view;
      id = IdResources.footerPanel;
      RelativeLayout footerPanel = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (footerPanel != null) {
        return new TwoPanelBinding(contentPanel, headerPanel,
            contentPanel, footerPanel);
      }
    }
    // With the header found and the footer absent, id is IdResources.footerPanel and the message
    // names it.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}
