package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView websiteText;

  @NonNull
  public final Button twitterButton;

  @NonNull
  public final Button facebookButton;

  @NonNull
  public final Button instagramButton;

  @NonNull
  public final Button youtubeButton;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final View debugTrigger;

  private FragmentAboutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView logo, @NonNull TextView versionText, @NonNull TextView emailText, @NonNull TextView websiteText, @NonNull Button twitterButton, @NonNull Button facebookButton, @NonNull Button instagramButton, @NonNull Button youtubeButton, @NonNull TextView copyrightText, @NonNull View debugTrigger) {
    this.rootView = rootView;
    this.logo = logo;
    this.versionText = versionText;
    this.emailText = emailText;
    this.websiteText = websiteText;
    this.twitterButton = twitterButton;
    this.facebookButton = facebookButton;
    this.instagramButton = instagramButton;
    this.youtubeButton = youtubeButton;
    this.copyrightText = copyrightText;
    this.debugTrigger = debugTrigger;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new FragmentAboutBinding((ConstraintLayout) rootView, ViewBindings.findChildViewById(rootView, R.id.logo), ViewBindings.findChildViewById(rootView, R.id.version_text), ViewBindings.findChildViewById(rootView, R.id.email_text), ViewBindings.findChildViewById(rootView, R.id.website_text), ViewBindings.findChildViewById(rootView, R.id.twitter_button), ViewBindings.findChildViewById(rootView, R.id.facebook_button), ViewBindings.findChildViewById(rootView, R.id.instagram_button), ViewBindings.findChildViewById(rootView, R.id.youtube_button), ViewBindings.findChildViewById(rootView, R.id.copyright_text), ViewBindings.findChildViewById(rootView, R.id.debug_trigger));
  }
}
