/*
 * Holds one collage template: an id, flag bits, and one or more cell arrays of different lengths,
 * from which `getCellsFor` picks the one that fits a photo count. The constructor stores the
 * sorted lengths once, so choosing a variant needs no sorting later. Pack id, favorite state and
 * removal from favorites are fixed answers.
 */
package com.ixlevia.telmelix.collage.data;

import com.ixlevia.telmelix.data.Miniature;

import layout.LayoutCell;

import model.CollageTemplateModel;
import app.model.MiniatureModel;

import java.util.Arrays;

public class CollageLayoutTemplate implements Miniature {
  private int id;
  private LayoutCell[][] cellVariants;
  private int flags;
  private final MiniatureModel model;
  private int[] variantSizes;
  
  public CollageLayoutTemplate(int templateId, LayoutCell[][] cellOptions) {
    this(templateId, cellOptions, 0);
  }
  
  public CollageLayoutTemplate(int templateId, LayoutCell[][] cellOptions, int templateFlags) {
    id = templateId;
    cellVariants = cellOptions;
    flags = templateFlags;
    model = new CollageTemplateModel(templateId);
    
    if (cellOptions != null) {
      variantSizes = new int[cellOptions.length];
      for (int idx = 0; idx < cellOptions.length; idx++) {
        variantSizes[idx] = cellOptions[idx].length;
      }
      // Sorted ascending, so the first length found that is at least the photo count is also the
      // smallest that fits.
      Arrays.sort(variantSizes);
    }
  }
  
  public LayoutCell[] getDefaultCells() {
    return cellVariants[0];
  }
  
  // Picks the smallest variant with at least photoCount cells, or the largest one.
  public LayoutCell[] getCellsFor(int photoCount) {
    // A template with one variant returns it whatever the count. For lengths 1 to 6, a count of 4
    // gives the 4-cell array, 0 gives the 1-cell one, and 9 keeps the preset largest, 6. If two
    // arrays share a length, the earlier one wins.
    if (cellVariants.length > 1) {
      int matchingSize = variantSizes[variantSizes.length - 1];
      for (int size : variantSizes) {
        if (photoCount <= size) {
          matchingSize = size;
          break;
        }
      }
      
      for (LayoutCell[] variant : cellVariants) {
        if (variant.length == matchingSize) {
          return variant;
        }
      }
    }
    return cellVariants[0];
  }
  
  /**
   * The flag bits are independent: flags 3 sets this bit and bit 1, and flags 1 sets only bit 1.
   */
  public boolean isFlagTwoSet() {
    return (flags & 2) == 2;
  }
  
  public boolean isFlagOneSet() {
    return (flags & 1) == 1;
  }
  
  @Override
  public int getId() {
    return id;
  }
  
  @Override
  public MiniatureModel getModel() {
    return model;
  }
  
  @Override
  public int getPackId() {
    return 0;
  }
  
  @Override
  public boolean isFavorite() {
    return false;
  }
  
  @Override
  public void removeFromFavorite() {
  }
}
