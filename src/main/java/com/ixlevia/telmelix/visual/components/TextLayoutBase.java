/*
 * A StaticLayout that keeps the text of each laid-out line and measures how far glyph ink
 * overhangs the left and right layout edges. getHeight trims the space between the font ascent and
 * the first line's ink, and between the last line's ink and the descent.
 */
package com.ixlevia.telmelix.visual.components;

import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextLayoutBase extends StaticLayout {
  private float leftInset;
  private float rightInset;
  private float topInset;
  private float bottomInset;
  private final Rect textBounds = new Rect();

  public String[] lines;

  public TextLayoutBase(CharSequence text, TextPaint paint, int width, Layout.Alignment align, float spacingMult, float spacingAdd, boolean includePad) {
    super(text, paint, width, align, spacingMult, spacingAdd, includePad);

    lines = new String[getLineCount()];
    for (int i = 0; i < getLineCount(); i++) {
      // Line text comes from getLineStart and getLineEnd, so it includes any trailing space or
      // newline.
      lines[i] = text.toString().substring(getLineStart(i), getLineEnd(i));
    }

    if (lines == null || lines.length == 0) {
      leftInset = 0;
      rightInset = 0;
      return;
    }

    leftInset = 0;
    rightInset = 0;
    for (String s : lines) {
      paint.getTextBounds(s, 0, s.length(), textBounds);
      // Starting from 0 keeps leftInset at or below 0 and rightInset at or above 0; only overhang
      // is recorded.
      leftInset = Math.min(leftInset, textBounds.left);
      rightInset = Math.max(rightInset, textBounds.right - getWidth());
    }
  }

  public float getLeftInset() {
    return leftInset;
  }

  public float getRightInset() {
    return rightInset;
  }
  
  /**
   * The left inset under the name TextRenderer and PathTextLayout use: how far a text's background reaches past the
   * layout's left edge.
   */
  public float getMaxLineWidth() {
    return leftInset;
  }

  /**
   * The right inset under the name TextRenderer and PathTextLayout use: how far a text's background reaches past the
   * layout's right edge.
   */
  public float getLineSpacing() {
    return rightInset;
  }

  public float getTopInset() {
	  return topInset;
  }
  
  @Override
  public int getHeight() {
	  if (lines == null || lines.length <= 0) {
		  return super.getHeight();
	  }
	  
	  float top = getPaint().getFontMetrics().ascent;
	  float bottom = getPaint().getFontMetrics().descent;

	  getPaint().getTextBounds(lines[0], 0, lines[0].length(), textBounds);
	  // topInset is updated on every getHeight call and stays 0 until the first call. Example:
	  // ascent -30 and first ink top -22 give 8; descent 8 and last ink bottom 2 give 6; a height
	  // of 100 becomes 86.
	  topInset = textBounds.top - top;

	  getPaint().getTextBounds(lines[lines.length - 1], 0, lines[lines.length - 1].length(), textBounds);
	  bottomInset = bottom - textBounds.bottom;
	  return (int) (super.getHeight() - topInset - bottomInset);	    
  }
}
