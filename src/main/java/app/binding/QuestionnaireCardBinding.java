/*
 * Binds the view_questionnaire_card layout, whose root is itself a QuestionnaireCardView, so there
 * are no child views to look up.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlevia.telmelix.visual.view.QuestionnaireCardView;

public final class QuestionnaireCardBinding implements ViewBinding {
  @NonNull
  private final QuestionnaireCardView rootView;

  private QuestionnaireCardBinding(@NonNull QuestionnaireCardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public QuestionnaireCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionnaireCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument inflate exists; parent may be null as long as attachToParent is
    // false.
    View root = inflater.inflate(R.layout.view_questionnaire_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionnaireCardBinding bind(@NonNull View rootView) {
    // This is the only check bind makes. A non-null root of another view type fails at the cast
    // below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new QuestionnaireCardBinding((QuestionnaireCardView) rootView);
  }
}
