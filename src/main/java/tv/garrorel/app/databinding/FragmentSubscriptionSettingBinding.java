/*
 * Binds the subscription settings layout: it inflates R.layout.fragment_subscription_setting or
 * takes an inflated root, resolves five required children and keeps them with the root in final
 * fields. bind is the only path that builds an instance, and it throws a NullPointerException
 * naming the first id not found, so no field is ever null. The root appears twice, as rootView and
 * as settingSubscriptionFrameLayout.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentSubscriptionSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noSubscriptionTxt;

  @NonNull
  public final TextView settingSubscriptionChangesTxt;

  /**
   * Typed LinearLayout, so the view with this id must be a LinearLayout or a subclass, or the
   * assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final LinearLayout settingSubscriptionContainer;

  /**
   * Not looked up: bind assigns the root itself here, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout settingSubscriptionFrameLayout;

  @NonNull
  public final Button settingSubscriptionSubscribeBtn;

  @NonNull
  public final TextView settingSubscriptionTitle;

  private FragmentSubscriptionSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noSubscriptionTxt, @NonNull TextView settingSubscriptionChangesTxt,
      @NonNull LinearLayout settingSubscriptionContainer,
      @NonNull ConstraintLayout settingSubscriptionFrameLayout,
      @NonNull Button settingSubscriptionSubscribeBtn,
      @NonNull TextView settingSubscriptionTitle) {
    this.rootView = rootView;
    this.noSubscriptionTxt = noSubscriptionTxt;
    this.settingSubscriptionChangesTxt = settingSubscriptionChangesTxt;
    this.settingSubscriptionContainer = settingSubscriptionContainer;
    this.settingSubscriptionFrameLayout = settingSubscriptionFrameLayout;
    this.settingSubscriptionSubscribeBtn = settingSubscriptionSubscribeBtn;
    this.settingSubscriptionTitle = settingSubscriptionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout root; parent, if given,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_subscription_setting, parent, false);
    // Attaching happens after inflation and needs a non-null parent; a null one throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Checks follow field order; with setting_subscription_title and no_subscription_txt both
      // absent, the message names no_subscription_txt.
      id = R.id.no_subscription_txt;
      TextView noSubscriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (noSubscriptionTxt == null) {
        break missingId;
      }

      id = R.id.setting_subscription_changes_txt;
      TextView settingSubscriptionChangesTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingSubscriptionChangesTxt == null) {
        break missingId;
      }

      id = R.id.setting_subscription_container;
      LinearLayout settingSubscriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingSubscriptionContainer == null) {
        break missingId;
      }

      // The cast comes after three lookups: a root that is not a ConstraintLayout gets a
      // ClassCastException here only if the first three children were found; otherwise the
      // missing-view error comes first.
      ConstraintLayout settingSubscriptionFrameLayout = (ConstraintLayout) rootView;

      id = R.id.setting_subscription_subscribe_btn;
      Button settingSubscriptionSubscribeBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingSubscriptionSubscribeBtn == null) {
        break missingId;
      }

      id = R.id.setting_subscription_title;
      TextView settingSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingSubscriptionTitle == null) {
        break missingId;
      }

      return new FragmentSubscriptionSettingBinding((ConstraintLayout) rootView, noSubscriptionTxt,
          settingSubscriptionChangesTxt, settingSubscriptionContainer,
          settingSubscriptionFrameLayout, settingSubscriptionSubscribeBtn, settingSubscriptionTitle);
    }
    // getResourceName gives the package:type/entry name of the id kept at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
