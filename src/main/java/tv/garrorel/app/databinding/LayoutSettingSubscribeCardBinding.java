/*
 * Binds the five child views of the subscription card layout to typed fields under a
 * ConstraintLayout root. inflate builds the tree from R.layout.layout_setting_subscribe_card and
 * may add it to a parent. It then hands the root to bind. bind resolves every child by id and
 * returns a holder whose fields are all set, or it throws on the first missing id. Callers use
 * getRoot to place the card and the fields to fill in its text and button.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/**
 * Only bind creates instances, so every field is non-null and never changes afterwards.
 */
public final class LayoutSettingSubscribeCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View subscriptionLine;

  @NonNull
  public final TextView subscriptionNextDate;

  @NonNull
  public final TextView subscriptionNextDateTitle;

  @NonNull
  public final TextView subscriptionTitle;

  @NonNull
  public final Button subscriptionUpgradeButton;

  private LayoutSettingSubscribeCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull View subscriptionLine, @NonNull TextView subscriptionNextDate,
      @NonNull TextView subscriptionNextDateTitle, @NonNull TextView subscriptionTitle,
      @NonNull Button subscriptionUpgradeButton) {
    this.rootView = rootView;
    this.subscriptionLine = subscriptionLine;
    this.subscriptionNextDate = subscriptionNextDate;
    this.subscriptionNextDateTitle = subscriptionNextDateTitle;
    this.subscriptionTitle = subscriptionTitle;
    this.subscriptionUpgradeButton = subscriptionUpgradeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingSubscribeCardBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates detached, with no parent and no layout params taken from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingSubscribeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself. When attachToParent is true, it is added
    // with addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.layout_setting_subscribe_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingSubscribeCardBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // The lookup order is line, next date, next date title, title, upgrade button. If both the
    // title and the button are missing, only subscription_title is reported.
    missingId: {
      id = R.id.subscription_line;
      View subscriptionLine = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLine == null) {
        break missingId;
      }

      id = R.id.subscription_next_date;
      TextView subscriptionNextDate = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNextDate == null) {
        break missingId;
      }

      id = R.id.subscription_next_date_title;
      TextView subscriptionNextDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNextDateTitle == null) {
        break missingId;
      }

      id = R.id.subscription_title;
      TextView subscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTitle == null) {
        break missingId;
      }

      id = R.id.subscription_upgrade_button;
      Button subscriptionUpgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionUpgradeButton == null) {
        break missingId;
      }

      // Casting the root means any root type other than ConstraintLayout fails with
      // ClassCastException instead of the message below.
      return new LayoutSettingSubscribeCardBinding((ConstraintLayout) rootView, subscriptionLine,
          subscriptionNextDate, subscriptionNextDateTitle, subscriptionTitle,
          subscriptionUpgradeButton);
    }
    // The message ends with the full resource name, such as the package, then "id/", then
    // subscription_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
