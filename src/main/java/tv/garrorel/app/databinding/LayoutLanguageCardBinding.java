/*
 * Connects the layout_language_card layout to code: a RelativeLayout root holding a checkbox, a
 * nested RelativeLayout content, three AppCompatImageViews and a title AppCompatTextView. inflate
 * builds the tree and delegates to bind. bind resolves the six ids in the order listed and throws
 * NullPointerException naming the first one missing. A returned binding therefore has every field
 * pointing at a view under the root.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class LayoutLanguageCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbLanguage;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final AppCompatImageView imageHero;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final AppCompatImageView textScript;

  @NonNull
  public final AppCompatTextView textTitle;

  /**
   * The constructor is private and is called only from bind, after every lookup has returned
   * non-null.
   */
  private LayoutLanguageCardBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox cbLanguage, @NonNull RelativeLayout content,
      @NonNull AppCompatImageView imageHero, @NonNull AppCompatImageView imageLogo,
      @NonNull AppCompatImageView textScript, @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.cbLanguage = cbLanguage;
    this.content = content;
    this.imageHero = imageHero;
    this.imageLogo = imageLogo;
    this.textScript = textScript;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLanguageCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLanguageCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root without attaching it;
    // attaching is done only by the explicit addView that follows.
    View root = inflater.inflate(R.layout.layout_language_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLanguageCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      // Each lookup first assigns id, so a failed lookup exits with id naming that view; a missing
      // image_hero, for example, is reported after cb_language and content were found.
      id = R.id.cb_language;
      AppCompatCheckBox cbLanguage = ViewBindings.findChildViewById(rootView, id);
      if (cbLanguage == null) {
        break missingId;
      }

      // content is a RelativeLayout found beneath the root like the other views; the views after
      // it may sit inside it and still be found by these lookups.
      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.image_hero;
      AppCompatImageView imageHero = ViewBindings.findChildViewById(rootView, id);
      if (imageHero == null) {
        break missingId;
      }

      id = R.id.image_logo;
      AppCompatImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.text_script;
      // textScript is bound as an AppCompatImageView; the view under text_script must be of a
      // compatible class, or this assignment fails at runtime.
      AppCompatImageView textScript = ViewBindings.findChildViewById(rootView, id);
      if (textScript == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root must be a RelativeLayout for the cast
      // to pass.
      return new LayoutLanguageCardBinding((RelativeLayout) rootView, cbLanguage, content,
          imageHero, imageLogo, textScript, textTitle);
    }
    // getResourceName turns the numeric id left by the failed step into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
