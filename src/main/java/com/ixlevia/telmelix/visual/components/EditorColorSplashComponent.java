/*
 * Lets the user paint a color-splash mask, since it starts in mask edit mode, and packs the
 * strokes with the filter id and parameters into a ColorSplashCookie.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlevia.colorsplash.components.ColorSplashCookie;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

import java.util.Vector;

public class EditorColorSplashComponent extends BaseFilterComponent {

  @Override
  protected void initialize() {
    setMode(Mode.MODE_EDIT_MASK);
  }

  public Object getCookie() {
    // The history is copied into its own Vector, so strokes added later do not appear in the
    // cookie's list; the path objects themselves are shared.
    Vector<ColorSplashPath> historyCopy = new Vector<>(getUndoHistory().size());
    for (ColorSplashPath p : getUndoHistory()) {
      historyCopy.addElement(p);
    }

    return new ColorSplashCookie(historyCopy, filterId, filterParams);
  }

  public EditorColorSplashComponent(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public EditorColorSplashComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
