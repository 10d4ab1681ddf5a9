/*
 * Builds navigation directions from this screen to four destinations. One needs no arguments; the
 * other three are action objects that keep their arguments in a private map, keyed by the same
 * strings later used as Bundle keys. A caller gets an action from a static factory, and the
 * navigation side reads getActionId and getArguments. getArguments turns the map into a Bundle and
 * writes a default for every absent optional flag. Getters, equals, hashCode and toString all read
 * through that one map, and this class has no setters, so an action keeps the values it was built
 * with.
 */
package com.ixlevia.telmelix;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory;

import java.io.Serializable;
import java.util.HashMap;

public class ObveLioFragmentDirections {
  /**
   * Returns an action with an empty map, so every getter and the Bundle fall back to each flag's
   * default value.
   */
  @NonNull
  public static ToEditMaskAction toEditMask() {
    return new ToEditMaskAction();
  }

  /**
   * The background tool action takes no arguments, so a plain action-only direction is enough.
   */
  @NonNull
  public static NavDirections toBackgroundTool() {
    return new ActionOnlyNavDirections(R.id.action_to_background_tool);
  }

  /**
   * The category must be non-null; the action's constructor rejects a null with
   * IllegalArgumentException.
   */
  @NonNull
  public static ToMoreAddonsScreenAction toMoreAddonsScreen(
      @NonNull ObveLioLocalCategory category) {
    return new ToMoreAddonsScreenAction(category);
  }

  /**
   * Any int is accepted for packId, including zero and negatives; only the category is checked for
   * null.
   */
  @NonNull
  public static ToMoreScreenAction toMoreScreen(@NonNull ObveLioLocalCategory category,
      int packId) {
    return new ToMoreScreenAction(category, packId);
  }

  /**
   * Holds six optional boolean flags; a flag counts as set only when its key is in the map, and
   * otherwise a fixed default applies.
   */
  public static class ToEditMaskAction implements NavDirections {
    /**
     * Keys are the argument names themselves and values are boxed Booleans; an empty map means all
     * defaults.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so only the toEditMask factory creates instances, each starting with an empty map.
     */
    private ToEditMaskAction() {
    }

    /**
     * Reads the stored flag when its key is present and otherwise defaults to true; the unboxing
     * cast would throw if a non-Boolean were stored under this key.
     */
    public boolean getAddBackButton() {
      return arguments.containsKey("ARG_ADD_BACK_BUTTON") ? (boolean) arguments.get("ARG_ADD_BACK_BUTTON") : true;
    }

    public boolean getAddRemoveBgButton() {
      return arguments.containsKey("ARG_ADD_REMOVE_BG_BUTTON") ? (boolean) arguments.get("ARG_ADD_REMOVE_BG_BUTTON") : true;
    }

    public boolean getShowSmoothBrushes() {
      return arguments.containsKey("ARG_SHOW_SMOOTH_BRUSHES") ? (boolean) arguments.get("ARG_SHOW_SMOOTH_BRUSHES") : true;
    }

    public boolean getAddSegmentationButton() {
      return arguments.containsKey("ARG_ADD_SEGMENTATION_BUTTON") ? (boolean) arguments.get("ARG_ADD_SEGMENTATION_BUTTON") : true;
    }

    /**
     * Unlike the other five flags, this one defaults to false when its key is absent.
     */
    public boolean getShowSegmentationButtonWithBrushes() {
      return arguments.containsKey("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES") ? (boolean) arguments.get("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES") : false;
    }

    public boolean getShowHelpOnStart() {
      return arguments.containsKey("ARG_SHOW_HELP_ON_START") ? (boolean) arguments.get("ARG_SHOW_HELP_ON_START") : true;
    }

    @Override
    public int getActionId() {
      return R.id.action_to_editMask;
    }

    /**
     * Always writes all six keys, so the receiver sees a complete set even when nothing was set;
     * an untouched action yields five true values and false for
     * ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES.
     */
    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Each flag follows the same pattern: copy the stored value if its key exists, otherwise
      // write the same default the matching getter returns.
      if (arguments.containsKey("ARG_ADD_BACK_BUTTON")) {
        boolean ARGADDBACKBUTTON = (boolean) arguments.get("ARG_ADD_BACK_BUTTON");
        __result.putBoolean("ARG_ADD_BACK_BUTTON", ARGADDBACKBUTTON);
      } else {
        __result.putBoolean("ARG_ADD_BACK_BUTTON", true);
      }
      if (arguments.containsKey("ARG_ADD_REMOVE_BG_BUTTON")) {
        boolean ARGADDREMOVEBGBUTTON = (boolean) arguments.get("ARG_ADD_REMOVE_BG_BUTTON");
        __result.putBoolean("ARG_ADD_REMOVE_BG_BUTTON", ARGADDREMOVEBGBUTTON);
      } else {
        __result.putBoolean("ARG_ADD_REMOVE_BG_BUTTON", true);
      }
      if (arguments.containsKey("ARG_SHOW_SMOOTH_BRUSHES")) {
        boolean ARGSHOWSMOOTHBRUSHES = (boolean) arguments.get("ARG_SHOW_SMOOTH_BRUSHES");
        __result.putBoolean("ARG_SHOW_SMOOTH_BRUSHES", ARGSHOWSMOOTHBRUSHES);
      } else {
        __result.putBoolean("ARG_SHOW_SMOOTH_BRUSHES", true);
      }
      if (arguments.containsKey("ARG_ADD_SEGMENTATION_BUTTON")) {
        boolean ARGADDSEGMENTATIONBUTTON = (boolean) arguments.get("ARG_ADD_SEGMENTATION_BUTTON");
        __result.putBoolean("ARG_ADD_SEGMENTATION_BUTTON", ARGADDSEGMENTATIONBUTTON);
      } else {
        __result.putBoolean("ARG_ADD_SEGMENTATION_BUTTON", true);
      }
      if (arguments.containsKey("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES")) {
        boolean ARGSHOWSEGMENTATIONBUTTONWITHBRUSHES = (boolean) arguments.get("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES");
        __result.putBoolean("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES", ARGSHOWSEGMENTATIONBUTTONWITHBRUSHES);
      } else {
        // This default must stay equal to the false default in
        // getShowSegmentationButtonWithBrushes, or the Bundle and the getter would disagree.
        __result.putBoolean("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES", false);
      }
      if (arguments.containsKey("ARG_SHOW_HELP_ON_START")) {
        boolean ARGSHOWHELPONSTART = (boolean) arguments.get("ARG_SHOW_HELP_ON_START");
        __result.putBoolean("ARG_SHOW_HELP_ON_START", ARGSHOWHELPONSTART);
      } else {
        __result.putBoolean("ARG_SHOW_HELP_ON_START", true);
      }
      return __result;
    }

    /**
     * Two actions are equal only when each key is present in both or absent in both and the
     * effective values match, so an explicitly stored true counts as different from an absent key
     * even though both read as true.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ToEditMaskAction that = (ToEditMaskAction) object;
      if (arguments.containsKey("ARG_ADD_BACK_BUTTON") != that.arguments.containsKey("ARG_ADD_BACK_BUTTON")) {
        return false;
      }
      if (getAddBackButton() != that.getAddBackButton()) {
        return false;
      }
      if (arguments.containsKey("ARG_ADD_REMOVE_BG_BUTTON") != that.arguments.containsKey("ARG_ADD_REMOVE_BG_BUTTON")) {
        return false;
      }
      if (getAddRemoveBgButton() != that.getAddRemoveBgButton()) {
        return false;
      }
      if (arguments.containsKey("ARG_SHOW_SMOOTH_BRUSHES") != that.arguments.containsKey("ARG_SHOW_SMOOTH_BRUSHES")) {
        return false;
      }
      if (getShowSmoothBrushes() != that.getShowSmoothBrushes()) {
        return false;
      }
      if (arguments.containsKey("ARG_ADD_SEGMENTATION_BUTTON") != that.arguments.containsKey("ARG_ADD_SEGMENTATION_BUTTON")) {
        return false;
      }
      if (getAddSegmentationButton() != that.getAddSegmentationButton()) {
        return false;
      }
      if (arguments.containsKey("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES") != that.arguments.containsKey("ARG_SHOW_SEGMENTATION_BUTTON_WITH_BRUSHES")) {
        return false;
      }
      if (getShowSegmentationButtonWithBrushes() != that.getShowSegmentationButtonWithBrushes()) {
        return false;
      }
      if (arguments.containsKey("ARG_SHOW_HELP_ON_START") != that.arguments.containsKey("ARG_SHOW_HELP_ON_START")) {
        return false;
      }
      if (getShowHelpOnStart() != that.getShowHelpOnStart()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Hashes effective values rather than key presence, so a stored true and an absent key hash
     * alike, which stays consistent with the stricter equals. For example, an untouched action
     * folds 1, 1, 1, 1, 0, 1 with multiplier 31 before adding the action id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAddBackButton() ? 1 : 0);
      result = 31 * result + (getAddRemoveBgButton() ? 1 : 0);
      result = 31 * result + (getShowSmoothBrushes() ? 1 : 0);
      result = 31 * result + (getAddSegmentationButton() ? 1 : 0);
      result = 31 * result + (getShowSegmentationButtonWithBrushes() ? 1 : 0);
      result = 31 * result + (getShowHelpOnStart() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Prints effective values, so a default and an explicitly stored equal value look the same
     * here.
     */
    @Override
    public String toString() {
      return "ToEditMask(actionId=" + getActionId() + "){"
          + "ARGADDBACKBUTTON=" + getAddBackButton()
          + ", ARGADDREMOVEBGBUTTON=" + getAddRemoveBgButton()
          + ", ARGSHOWSMOOTHBRUSHES=" + getShowSmoothBrushes()
          + ", ARGADDSEGMENTATIONBUTTON=" + getAddSegmentationButton()
          + ", ARGSHOWSEGMENTATIONBUTTONWITHBRUSHES=" + getShowSegmentationButtonWithBrushes()
          + ", ARGSHOWHELPONSTART=" + getShowHelpOnStart()
          + "}";
    }
  }

  /**
   * Carries one required category that the constructor stores and nothing removes, so getCategory
   * never returns null.
   */
  public static class ToMoreAddonsScreenAction implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ToMoreAddonsScreenAction(@NonNull ObveLioLocalCategory category) {
      // Checked at runtime because the annotation alone does not stop a caller from passing null.
      if (category == null) {
        throw new IllegalArgumentException("Argument \"category\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("category", category);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ObveLioLocalCategory getCategory() {
      return (ObveLioLocalCategory) arguments.get("category");
    }

    @Override
    public int getActionId() {
      return R.id.action_to_moreAddonsScreen;
    }

    /**
     * The storage call depends on the category's declared type, not the instance. A Parcelable
     * type goes in with putParcelable, an enum or other Serializable type with putSerializable,
     * and a type implementing neither makes this throw UnsupportedOperationException when the
     * Bundle is built.
     */
    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("category")) {
        ObveLioLocalCategory category = (ObveLioLocalCategory) arguments.get("category");
        if (Parcelable.class.isAssignableFrom(ObveLioLocalCategory.class) || category == null) {
          __result.putParcelable("category", (Parcelable) Parcelable.class.cast(category));
        } else if (Serializable.class.isAssignableFrom(ObveLioLocalCategory.class)) {
          __result.putSerializable("category", (Serializable) Serializable.class.cast(category));
        } else {
          throw new UnsupportedOperationException(ObveLioLocalCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    /**
     * Categories are compared with their own equals, so action equality follows however the
     * category type defines equality.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ToMoreAddonsScreenAction that = (ToMoreAddonsScreenAction) object;
      // The constructor always stores category, so both sides hold the key and this presence check
      // passes for any two instances.
      if (arguments.containsKey("category") != that.arguments.containsKey("category")) {
        return false;
      }
      if (getCategory() != null ? !getCategory().equals(that.getCategory()) : that.getCategory() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Uses the category's hashCode, so the category type must keep equals and hashCode consistent
     * for this method to agree with equals.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ToMoreAddonsScreen(actionId=" + getActionId() + "){"
          + "category=" + getCategory()
          + "}";
    }
  }

  /**
   * Works like the add-ons action but also stores packId; the constructor puts both keys, so every
   * getter finds a value.
   */
  public static class ToMoreScreenAction implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ToMoreScreenAction(@NonNull ObveLioLocalCategory category, int packId) {
      if (category == null) {
        throw new IllegalArgumentException("Argument \"category\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("category", category);
      // packId is boxed to Integer in the map, and getPackId unboxes it with a cast.
      this.arguments.put("packId", packId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ObveLioLocalCategory getCategory() {
      return (ObveLioLocalCategory) arguments.get("category");
    }

    public int getPackId() {
      // The constructor always stores packId, so the unboxing cast always has a value to read.
      return (int) arguments.get("packId");
    }

    @Override
    public int getActionId() {
      return R.id.action_to_moreScreen;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("category")) {
        ObveLioLocalCategory category = (ObveLioLocalCategory) arguments.get("category");
        if (Parcelable.class.isAssignableFrom(ObveLioLocalCategory.class) || category == null) {
          __result.putParcelable("category", (Parcelable) Parcelable.class.cast(category));
        } else if (Serializable.class.isAssignableFrom(ObveLioLocalCategory.class)) {
          __result.putSerializable("category", (Serializable) Serializable.class.cast(category));
        } else {
          throw new UnsupportedOperationException(ObveLioLocalCategory.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Written with putInt under the key packId for any int value, zero included.
      if (arguments.containsKey("packId")) {
        int packId = (int) arguments.get("packId");
        __result.putInt("packId", packId);
      }
      return __result;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ToMoreScreenAction that = (ToMoreScreenAction) object;
      if (arguments.containsKey("category") != that.arguments.containsKey("category")) {
        return false;
      }
      if (getCategory() != null ? !getCategory().equals(that.getCategory()) : that.getCategory() != null) {
        return false;
      }
      if (arguments.containsKey("packId") != that.arguments.containsKey("packId")) {
        return false;
      }
      if (getPackId() != that.getPackId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * For example, a category hash h and packId 5 give 31 * (31 * (31 + h) + 5) plus the action
     * id.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
      result = 31 * result + getPackId();
      result = 31 * result + getActionId();
      return result;
    }

    /**
     * Relies on the category's own toString for its text.
     */
    @Override
    public String toString() {
      return "ToMoreScreen(actionId=" + getActionId() + "){"
          + "category=" + getCategory()
          + ", packId=" + getPackId()
          + "}";
    }
  }
}
