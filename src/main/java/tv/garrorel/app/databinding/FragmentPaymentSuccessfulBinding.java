/*
 * Binds the fragment_payment_successful layout: a Button, an ImageView and two TextViews under a
 * root ConstraintLayout. getRoot returns the root, but unlike the sibling bindings it is not
 * exposed as a separate field. inflate creates the tree, and bind looks up the four children by id
 * and throws with the name of the first one missing.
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

public final class FragmentPaymentSuccessfulBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button homeBtn;

  @NonNull
  public final ImageView imagePayment;

  @NonNull
  public final TextView paymentText;

  @NonNull
  public final TextView paymentTitle;

  private FragmentPaymentSuccessfulBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button homeBtn, @NonNull ImageView imagePayment, @NonNull TextView paymentText,
      @NonNull TextView paymentTitle) {
    this.rootView = rootView;
    this.homeBtn = homeBtn;
    this.imagePayment = imagePayment;
    this.paymentText = paymentText;
    this.paymentTitle = paymentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentSuccessfulBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies its layout params while returning the inflated root.
    View root = inflater.inflate(R.layout.fragment_payment_successful, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the root's descendants are searched, via findChildViewById. The root is cast to
   * ConstraintLayout only in the final constructor call, so a different root type fails there with
   * ClassCastException after all lookups have succeeded.
   */
  @NonNull
  public static FragmentPaymentSuccessfulBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.home_btn;
      Button homeBtn = ViewBindings.findChildViewById(rootView, id);
      if (homeBtn == null) {
        break missingId;
      }

      id = R.id.image_payment;
      ImageView imagePayment = ViewBindings.findChildViewById(rootView, id);
      if (imagePayment == null) {
        break missingId;
      }

      id = R.id.payment_text;
      TextView paymentText = ViewBindings.findChildViewById(rootView, id);
      if (paymentText == null) {
        break missingId;
      }

      id = R.id.payment_title;
      TextView paymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentTitle == null) {
        break missingId;
      }

      return new FragmentPaymentSuccessfulBinding((ConstraintLayout) rootView, homeBtn, imagePayment,
          paymentText, paymentTitle);
    }
    // Example: with home_btn absent, the very first lookup breaks, id still holds R.id.home_btn,
    // and the message names it in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
