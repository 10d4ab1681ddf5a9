/*
 * Holds the one optional navigation argument, presets_sku, for the start screen presets
 * destination in a private HashMap. fromBundle reads it from a Bundle and toBundle writes it back,
 * and a missing key becomes null both ways. The Builder fills its own map, and build copies that
 * map into a new instance. If setPresetsSku is never called, the key stays absent. equals,
 * hashCode and toString all read the value through getPresetsSku.
 */
package com.ixlevia.telmelix.visual.fragment.startscreen;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class StartScreenPresetsFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private StartScreenPresetsFragmentArgs() {
  }

  private StartScreenPresetsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static StartScreenPresetsFragmentArgs fromBundle(Bundle bundle) {
    StartScreenPresetsFragmentArgs __result = new StartScreenPresetsFragmentArgs();
    // The class loader is set before any read so the Bundle can unparcel its contents with the
    // app's classes.
    bundle.setClassLoader(StartScreenPresetsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("presets_sku")) {
      String presetsSku;
      presetsSku = bundle.getString("presets_sku");
      __result.arguments.put("presets_sku", presetsSku);
    } else {
      // A missing key is stored as an explicit null, so every instance from fromBundle contains
      // the key.
      __result.arguments.put("presets_sku", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getPresetsSku() {
    return (String) arguments.get("presets_sku");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("presets_sku")) {
      String presetsSku = (String) arguments.get("presets_sku");
      __result.putString("presets_sku", presetsSku);
    } else {
      // An absent key is still written as a null string, so the returned Bundle always has
      // presets_sku.
      __result.putString("presets_sku", null);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    StartScreenPresetsFragmentArgs that = (StartScreenPresetsFragmentArgs) object;
    // Key presence is compared as well, so a Builder instance without setPresetsSku is not equal
    // to one read from a Bundle, even though both return null.
    if (arguments.containsKey("presets_sku") != that.arguments.containsKey("presets_sku")) {
      return false;
    }
    if (getPresetsSku() != null ? !getPresetsSku().equals(that.getPresetsSku()) : that.getPresetsSku() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getPresetsSku() != null ? getPresetsSku().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "StartScreenPresetsFragmentArgs{"
        + "presetsSku=" + getPresetsSku()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder() {
    }

    @SuppressWarnings("unchecked")
    public StartScreenPresetsFragmentArgs build() {
      StartScreenPresetsFragmentArgs result = new StartScreenPresetsFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    public Builder setPresetsSku(String presetsSku) {
      this.arguments.put("presets_sku", presetsSku);
      return this;
    }
  }
}
