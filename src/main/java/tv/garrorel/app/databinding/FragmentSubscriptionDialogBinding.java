/*
 * Binds the subscription dialog layout: it inflates R.layout.fragment_subscription_dialog or takes
 * an inflated root, then looks up two buttons, an image and two text views and wraps them with the
 * root. Inflation always goes through bind, which either returns a complete binding or throws a
 * NullPointerException naming the first absent id. frameLayout5 is the root itself, not a separate
 * child.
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

public final class FragmentSubscriptionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSubscribe;

  /**
   * Holds the same ConstraintLayout as rootView; bind assigns it from the root by a cast.
   */
  @NonNull
  public final ConstraintLayout frameLayout5;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView tvSubscribeDesc;

  @NonNull
  public final TextView tvSubscribeTittle;

  /**
   * Private and called only from bind, after every view has passed its null check.
   */
  private FragmentSubscriptionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonSubscribe,
      @NonNull ConstraintLayout frameLayout5, @NonNull ImageView logo,
      @NonNull TextView tvSubscribeDesc, @NonNull TextView tvSubscribeTittle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSubscribe = buttonSubscribe;
    this.frameLayout5 = frameLayout5;
    this.logo = logo;
    this.tvSubscribeDesc = tvSubscribeDesc;
    this.tvSubscribeTittle = tvSubscribeTittle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the layout root is returned; a caller asking to attach must supply a
    // non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.fragment_subscription_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups follow field order; if button_cancel and logo are both absent, only button_cancel
      // is reported.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_subscribe;
      Button buttonSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubscribe == null) {
        break missingId;
      }

      // The cast sits between lookups: a missing button_cancel gives the NullPointerException
      // first, but with both buttons present, a root that is not a ConstraintLayout fails here
      // with a ClassCastException before logo is checked.
      ConstraintLayout frameLayout5 = (ConstraintLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_desc;
      TextView tvSubscribeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeDesc == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_tittle;
      TextView tvSubscribeTittle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeTittle == null) {
        break missingId;
      }

      return new FragmentSubscriptionDialogBinding((ConstraintLayout) rootView, buttonCancel,
          buttonSubscribe, frameLayout5, logo, tvSubscribeDesc, tvSubscribeTittle);
    }
    // Converts the kept id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
