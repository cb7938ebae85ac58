/*
 * Connects the layout_content_card layout to code: a RelativeLayout root holding a checkbox, three
 * AppCompatImageViews, a nested RelativeLayout and two AppCompatTextViews. inflate creates the
 * tree and calls bind, which looks up the seven ids in a fixed order and stops at the first one
 * missing, throwing NullPointerException with that id's resource name. Every field of a returned
 * binding therefore refers to a view inside the root.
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

public final class LayoutContentCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox cbLanguage;

  @NonNull
  public final AppCompatImageView imageHero;

  @NonNull
  public final AppCompatImageView imageLogo;

  @NonNull
  public final RelativeLayout layoutTop;

  @NonNull
  public final AppCompatTextView textDescription;

  /**
   * textScript is declared as an AppCompatImageView, so it is bound as an image view whatever its
   * name suggests.
   */
  @NonNull
  public final AppCompatImageView textScript;

  @NonNull
  public final AppCompatTextView textTitle;

  private LayoutContentCardBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox cbLanguage, @NonNull AppCompatImageView imageHero,
      @NonNull AppCompatImageView imageLogo, @NonNull RelativeLayout layoutTop,
      @NonNull AppCompatTextView textDescription, @NonNull AppCompatImageView textScript,
      @NonNull AppCompatTextView textTitle) {
    this.rootView = rootView;
    this.cbLanguage = cbLanguage;
    this.imageHero = imageHero;
    this.imageLogo = imageLogo;
    this.layoutTop = layoutTop;
    this.textDescription = textDescription;
    this.textScript = textScript;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContentCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContentCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the inflater build layout params for the
    // root from that parent; the optional add follows separately.
    View root = inflater.inflate(R.layout.layout_content_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContentCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      // Lookups go through ViewBindings.findChildViewById, which yields null for an absent id
      // instead of throwing; that null drives the labeled break.
      id = R.id.cb_language;
      AppCompatCheckBox cbLanguage = ViewBindings.findChildViewById(rootView, id);
      if (cbLanguage == null) {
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

      // layoutTop is itself a RelativeLayout within the card, found the same way as the leaf
      // views; any of these lookups may match a view nested inside it.
      id = R.id.layout_top;
      RelativeLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.text_description;
      AppCompatTextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      // The local variable must have the same AppCompatImageView type as the field; the view's
      // class in the layout must match, or this assignment fails at runtime.
      id = R.id.text_script;
      AppCompatImageView textScript = ViewBindings.findChildViewById(rootView, id);
      if (textScript == null) {
        break missingId;
      }

      id = R.id.text_title;
      AppCompatTextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast requires the layout's top element to
      // be a RelativeLayout.
      return new LayoutContentCardBinding((RelativeLayout) rootView, cbLanguage, imageHero,
          imageLogo, layoutTop, textDescription, textScript, textTitle);
    }
    // id still holds the value set just before the failed lookup; for example, with image_logo
    // missing, the message names image_logo even though cb_language and image_hero were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
