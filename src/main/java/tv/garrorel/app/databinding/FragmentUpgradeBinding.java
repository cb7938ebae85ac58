/*
 * Gives typed access to the fragment_upgrade layout: a ConstraintLayout root with two images, four
 * text views and an ok button. Either inflate overload ends in bind. bind finds all seven children
 * by id in a fixed order and only then builds the binding, so a returned instance has every field
 * set. No public field refers to the root; it is reachable only through getRoot.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentUpgradeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imagePaymentUpgrade;

  /**
   * Declared as Button, so a view of another type at ok_btn makes bind throw ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public final Button okBtn;

  @NonNull
  public final TextView paymentUpgradeText;

  @NonNull
  public final TextView paymentUpgradeText2;

  @NonNull
  public final TextView paymentUpgradeTitle;

  @NonNull
  public final TextView paymentUpgradeTitle2;

  /**
   * Found by the id setting_subscription_aha_logo, which FragmentUpgradeGoldBinding also looks up
   * for its own logo.
   */
  @NonNull
  public final ImageView settingSubscriptionAhaLogo;

  /**
   * Private; only bind calls it, after every lookup has returned a non-null view.
   */
  private FragmentUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imagePaymentUpgrade, @NonNull Button okBtn,
      @NonNull TextView paymentUpgradeText, @NonNull TextView paymentUpgradeText2,
      @NonNull TextView paymentUpgradeTitle, @NonNull TextView paymentUpgradeTitle2,
      @NonNull ImageView settingSubscriptionAhaLogo) {
    this.rootView = rootView;
    this.imagePaymentUpgrade = imagePaymentUpgrade;
    this.okBtn = okBtn;
    this.paymentUpgradeText = paymentUpgradeText;
    this.paymentUpgradeText2 = paymentUpgradeText2;
    this.paymentUpgradeTitle = paymentUpgradeTitle;
    this.paymentUpgradeTitle2 = paymentUpgradeTitle2;
    this.settingSubscriptionAhaLogo = settingSubscriptionAhaLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the root gets no layout parameters derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned view is the layout root rather than parent.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException on the first absent id in the order below, e.g. "Missing
   * required view with ID: tv.garrorel.app:id/image_payment_upgrade". The root is cast to
   * ConstraintLayout only after every lookup succeeds.
   */
  @NonNull
  public static FragmentUpgradeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.image_payment_upgrade;
      ImageView imagePaymentUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (imagePaymentUpgrade == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.payment_upgrade_text;
      TextView paymentUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (paymentUpgradeText == null) {
        break missingId;
      }

      id = R.id.payment_upgrade_text2;
      TextView paymentUpgradeText2 = ViewBindings.findChildViewById(rootView, id);
      if (paymentUpgradeText2 == null) {
        break missingId;
      }

      id = R.id.payment_upgrade_title;
      TextView paymentUpgradeTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentUpgradeTitle == null) {
        break missingId;
      }

      id = R.id.payment_upgrade_title2;
      TextView paymentUpgradeTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (paymentUpgradeTitle2 == null) {
        break missingId;
      }

      id = R.id.setting_subscription_aha_logo;
      ImageView settingSubscriptionAhaLogo = ViewBindings.findChildViewById(rootView, id);
      if (settingSubscriptionAhaLogo == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. A root that is not a ConstraintLayout fails
      // here with ClassCastException, not with the missing-view error.
      return new FragmentUpgradeBinding((ConstraintLayout) rootView, imagePaymentUpgrade, okBtn,
          paymentUpgradeText, paymentUpgradeText2, paymentUpgradeTitle, paymentUpgradeTitle2,
          settingSubscriptionAhaLogo);
    }
    // id holds the constant whose lookup failed, and getResourceName turns it into the
    // package:type/entry text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
