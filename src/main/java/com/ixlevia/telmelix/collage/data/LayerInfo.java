/*
 * Describes one collage layer as a type, an id, an untyped payload and an optional thumbnail. The
 * constructor is private, so instances come only from the two static factories, and no method
 * changes the fields after that. `getDisplayName` turns the type into a label from the
 * application's string resources, and the is-methods each test the type.
 */
package com.ixlevia.telmelix.collage.data;

import android.graphics.Bitmap;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import kotlin.reflect.jvm.internal.impl.resolve.constants.wHA.EJsEtzLmxzxECL;

public class LayerInfo {
  public enum LayerType {
    PHOTO,
    BACKGROUND,
    BACKGROUND_COLOR,
    TEXT,
    STICKER
  }
  
  private int layerId;
  private LayerType type;
  private Object payload;
  private Bitmap bitmap;
  
  private LayerInfo() {
  }
  
  public static LayerInfo create(LayerType layerType, int id, Object data) {
    // Layers built this way carry no thumbnail, so `getBitmap` returns null for them.
    return createWithBitmap(layerType, id, data, null);
  }
  
  public static LayerInfo createWithBitmap(LayerType layerType, int id, 
      Object data, Bitmap thumbnail) {
    LayerInfo info = new LayerInfo();
    info.layerId = id;
    info.payload = data;
    info.type = layerType;
    info.bitmap = thumbnail;
    return info;
  }
  
  public Bitmap getBitmap() {
    return bitmap;
  }
  
  public Object getPayload() {
    return payload;
  }
  
  public String getDisplayName() {
    // `BACKGROUND` and `BACKGROUND_COLOR` fall through to the same background label. The label is
    // read from resources on each call rather than stored in the layer.
    switch (type) {
      case PHOTO:
        return PSApplication.getInstance().getResources().getString(R.string.photo);
      case BACKGROUND:
      case BACKGROUND_COLOR:
        return PSApplication.getInstance().getResources().getString(R.string.background);
      case TEXT:
        return PSApplication.getInstance().getResources().getString(R.string.text);
      case STICKER:
        return PSApplication.getInstance().getResources().getString(R.string.sticker);
      default:
        return EJsEtzLmxzxECL.aZiaAE;
    }
  }
  
  public boolean isBackgroundColor() {
    return type == LayerType.BACKGROUND_COLOR;
  }
  
  public boolean isBackground() {
    return type == LayerType.BACKGROUND;
  }
  
  public boolean isPhoto() {
    return type == LayerType.PHOTO;
  }
  
  public boolean isSticker() {
    return type == LayerType.STICKER;
  }
  
  public boolean isText() {
    return type == LayerType.TEXT;
  }
}
