/*
 * Inflates or binds a ConstraintLayout layout that holds a view under IdResources.line, a static
 * RecyclerView column and a DragListView. inflate builds the view tree from R.layout.drag_list and
 * hands the root to bind, which finds the three children by ID and throws if one is absent.
 */
package app.ui.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.woxthebox.draglistview.DragListView;

import app.resources.IdResources;

public final class DragListBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final View line;

  public final RecyclerView staticColumn;

  public final DragListView dragList;

  private DragListBinding(ConstraintLayout root, View line, RecyclerView staticColumn, DragListView dragList) {
    this.root = root;
    this.line = line;
    this.staticColumn = staticColumn;
    this.dragList = dragList;
  }

  /**
   * Inflating with attachToParent false returns the inflated root rather than parent, so bind
   * always gets the layout's own root, while parent still supplies layout parameters. Attaching is
   * then done by hand with addView, which needs a non-null parent when attachToParent is true.
   */
  public static DragListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.drag_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * line, staticColumn and dragList are required in that order, and line may be any view
   * type. id holds the last ID tried, so the exception names the first one missing.
   */
  public static DragListBinding bind(View view) {
    int id = IdResources.line;
    View line = ViewBindings.findChildViewById(view, id);
    if (line != null) {
      id = IdResources.staticColumn;
      RecyclerView staticColumn = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (staticColumn != null) {
        id = IdResources.dragList;
        DragListView dragList = (DragListView) ViewBindings.findChildViewById(view, id);
        if (dragList != null) {
          // The root cast to ConstraintLayout is the last step, done after all children are found.
          return new DragListBinding((ConstraintLayout) view, line, staticColumn, dragList);
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
