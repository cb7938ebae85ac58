/*
 * Gives typed access to the fragment_u_p_i_mobile layout, whose ConstraintLayout root holds text
 * views, a button, images and an included keyboard layout. inflate builds the layout and forwards
 * it to bind. bind checks each required child by id, wraps the keyboard's view in its own
 * LayoutKeyboardNumberBinding, and only then calls the private constructor. All fields are final
 * and set once.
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

public final class FragmentUPIMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtnUpiNum;

  /**
   * Not a looked-up child: this is the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout frameLayout6;

  @NonNull
  public final ImageView imageView2;

  /**
   * Holds the nested binding built from the view at keyboard_num, not that view.
   */
  @NonNull
  public final LayoutKeyboardNumberBinding keyboardNum;

  @NonNull
  public final Button sendPaymentLinkBtnUpi;

  @NonNull
  public final TextView text2UpiNum;

  @NonNull
  public final TextView text3UpiNum;

  @NonNull
  public final TextView textInputNumberErrorUpiNum;

  @NonNull
  public final TextView textNumberUpiNum;

  @NonNull
  public final TextView title2UpiNum;

  private FragmentUPIMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtnUpiNum, @NonNull ConstraintLayout frameLayout6,
      @NonNull ImageView imageView2, @NonNull LayoutKeyboardNumberBinding keyboardNum,
      @NonNull Button sendPaymentLinkBtnUpi, @NonNull TextView text2UpiNum,
      @NonNull TextView text3UpiNum, @NonNull TextView textInputNumberErrorUpiNum,
      @NonNull TextView textNumberUpiNum, @NonNull TextView title2UpiNum) {
    this.rootView = rootView;
    this.backBtnUpiNum = backBtnUpiNum;
    this.frameLayout6 = frameLayout6;
    this.imageView2 = imageView2;
    this.keyboardNum = keyboardNum;
    this.sendPaymentLinkBtnUpi = sendPaymentLinkBtnUpi;
    this.text2UpiNum = text2UpiNum;
    this.text3UpiNum = text3UpiNum;
    this.textInputNumberErrorUpiNum = textInputNumberErrorUpiNum;
    this.textNumberUpiNum = textNumberUpiNum;
    this.title2UpiNum = title2UpiNum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUPIMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUPIMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root that bind expects.
    // Attaching is done separately, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_u_p_i_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUPIMobileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back_btn_upi_num;
      ImageView backBtnUpiNum = ViewBindings.findChildViewById(rootView, id);
      if (backBtnUpiNum == null) {
        break missingId;
      }

      // The root is cast this early, right after the back_btn_upi_num check. A root that is not a
      // ConstraintLayout therefore throws ClassCastException before any later id is looked up or
      // reported.
      ConstraintLayout frameLayout6 = (ConstraintLayout) rootView;

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.keyboard_num;
      // Found as a plain View and handed to LayoutKeyboardNumberBinding.bind. Nothing here catches
      // what that call throws, so a failure inside it ends this method before
      // send_payment_link_btn_upi is checked.
      View keyboardNum = ViewBindings.findChildViewById(rootView, id);
      if (keyboardNum == null) {
        break missingId;
      }
      LayoutKeyboardNumberBinding binding_keyboardNum = LayoutKeyboardNumberBinding.bind(keyboardNum);

      // Same id constant as the button in FragmentUPIBinding. The lookup searches only under this
      // layout's root, so the two do not collide.
      id = R.id.send_payment_link_btn_upi;
      Button sendPaymentLinkBtnUpi = ViewBindings.findChildViewById(rootView, id);
      if (sendPaymentLinkBtnUpi == null) {
        break missingId;
      }

      id = R.id.text2_upi_num;
      TextView text2UpiNum = ViewBindings.findChildViewById(rootView, id);
      if (text2UpiNum == null) {
        break missingId;
      }

      id = R.id.text3_upi_num;
      TextView text3UpiNum = ViewBindings.findChildViewById(rootView, id);
      if (text3UpiNum == null) {
        break missingId;
      }

      id = R.id.textInputNumberError_upi_num;
      TextView textInputNumberErrorUpiNum = ViewBindings.findChildViewById(rootView, id);
      if (textInputNumberErrorUpiNum == null) {
        break missingId;
      }

      id = R.id.textNumber_upi_num;
      TextView textNumberUpiNum = ViewBindings.findChildViewById(rootView, id);
      if (textNumberUpiNum == null) {
        break missingId;
      }

      id = R.id.title2_upi_num;
      TextView title2UpiNum = ViewBindings.findChildViewById(rootView, id);
      if (title2UpiNum == null) {
        break missingId;
      }

      // Nine lookups and the root cast fill ten public fields, plus the private root.
      return new FragmentUPIMobileBinding((ConstraintLayout) rootView, backBtnUpiNum, frameLayout6,
          imageView2, binding_keyboardNum, sendPaymentLinkBtnUpi, text2UpiNum, text3UpiNum,
          textInputNumberErrorUpiNum, textNumberUpiNum, title2UpiNum);
    }
    // For example, a missing text3_upi_num produces "Missing required view with ID:
    // tv.garrorel.app:id/text3_upi_num".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
