/*
 * Binds the fragment_payment_failed layout. Its root is a RelativeLayout, exposed both by getRoot
 * and as frameLayout8, holding an ImageView, two TextViews and a Button that are found by id.
 * Control follows the same path as the other bindings: inflate creates the tree, and bind checks
 * each child and throws naming the first missing id.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentPaymentFailedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Alias of rootView, filled from the cast root in bind.
   */
  @NonNull
  public final RelativeLayout frameLayout8;

  @NonNull
  public final ImageView imagePaymentFail;

  @NonNull
  public final TextView paymentFailText;

  @NonNull
  public final TextView paymentFailTitle;

  @NonNull
  public final Button retryBtn;

  private FragmentPaymentFailedBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout frameLayout8, @NonNull ImageView imagePaymentFail,
      @NonNull TextView paymentFailText, @NonNull TextView paymentFailTitle,
      @NonNull Button retryBtn) {
    this.rootView = rootView;
    this.frameLayout8 = frameLayout8;
    this.imagePaymentFail = imagePaymentFail;
    this.paymentFailText = paymentFailText;
    this.paymentFailTitle = paymentFailTitle;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached, so the RelativeLayout root is what bind receives.
    View root = inflater.inflate(R.layout.fragment_payment_failed, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentFailedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // The root is cast to RelativeLayout, not ConstraintLayout. Changing the layout's root
      // element type means changing this cast, the field types and getRoot's return type together.
      RelativeLayout frameLayout8 = (RelativeLayout) rootView;

      id = R.id.image_payment_fail;
      ImageView imagePaymentFail = ViewBindings.findChildViewById(rootView, id);
      if (imagePaymentFail == null) {
        break missingId;
      }

      id = R.id.payment_fail_text;
      TextView paymentFailText = ViewBindings.findChildViewById(rootView, id);
      if (paymentFailText == null) {
        break missingId;
      }

      id = R.id.payment_fail_title;
      TextView paymentFailTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentFailTitle == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      return new FragmentPaymentFailedBinding((RelativeLayout) rootView, frameLayout8,
          imagePaymentFail, paymentFailText, paymentFailTitle, retryBtn);
    }
    // Example: if retry_btn is the only missing view, the first three lookups pass, id is left at
    // R.id.retry_btn, and the message ends with its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
