/*
 * Binds the fragment_parent_pin layout: the root ConstraintLayout (also exposed as frameLayout10),
 * a FrameLayout, an included number keyboard, a Button and seven TextViews, four of them pin_num1
 * to pin_num4. The keyboard is found as a plain View and wrapped by
 * LayoutKeyboardNumberBinding.bind, so this class holds a nested binding, not the keyboard's view.
 * Both inflate methods end in bind, which throws naming the first id it cannot find.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentParentPinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout frameLayout10;

  @NonNull
  public final FrameLayout frameLayout11;

  /**
   * Holds the nested binding for the included keyboard layout. The keyboard's own views are
   * reached through that object, not through fields here.
   */
  @NonNull
  public final LayoutKeyboardNumberBinding keyboardNum;

  @NonNull
  public final Button pinButton;

  @NonNull
  public final TextView pinError;

  @NonNull
  public final TextView pinNum1;

  @NonNull
  public final TextView pinNum2;

  @NonNull
  public final TextView pinNum3;

  @NonNull
  public final TextView pinNum4;

  @NonNull
  public final TextView pinText;

  @NonNull
  public final TextView pinTitle;

  private FragmentParentPinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout10, @NonNull FrameLayout frameLayout11,
      @NonNull LayoutKeyboardNumberBinding keyboardNum, @NonNull Button pinButton,
      @NonNull TextView pinError, @NonNull TextView pinNum1, @NonNull TextView pinNum2,
      @NonNull TextView pinNum3, @NonNull TextView pinNum4, @NonNull TextView pinText,
      @NonNull TextView pinTitle) {
    this.rootView = rootView;
    this.frameLayout10 = frameLayout10;
    this.frameLayout11 = frameLayout11;
    this.keyboardNum = keyboardNum;
    this.pinButton = pinButton;
    this.pinError = pinError;
    this.pinNum1 = pinNum1;
    this.pinNum2 = pinNum2;
    this.pinNum3 = pinNum3;
    this.pinNum4 = pinNum4;
    this.pinText = pinText;
    this.pinTitle = pinTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for layout params but not attached, so the layout root itself is
    // returned and bound.
    View root = inflater.inflate(R.layout.fragment_parent_pin, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order is frameLayout11, keyboard_num, pin_button, pin_error, pin_num1 to pin_num4,
   * pin_text, pin_title. The first missing id ends the search.
   */
  @NonNull
  public static FragmentParentPinBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // This runs before id is first assigned. This step never breaks out, so id is always set
      // before any break reaches the error code below.
      ConstraintLayout frameLayout10 = (ConstraintLayout) rootView;

      id = R.id.frameLayout11;
      FrameLayout frameLayout11 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout11 == null) {
        break missingId;
      }

      id = R.id.keyboard_num;
      // Only presence is checked here. The view's type is left to the nested binding.
      View keyboardNum = ViewBindings.findChildViewById(rootView, id);
      if (keyboardNum == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives the found view. Any
      // exception it raises propagates from there rather than through this block's missing-id
      // message.
      LayoutKeyboardNumberBinding binding_keyboardNum = LayoutKeyboardNumberBinding.bind(keyboardNum);

      id = R.id.pin_button;
      Button pinButton = ViewBindings.findChildViewById(rootView, id);
      if (pinButton == null) {
        break missingId;
      }

      id = R.id.pin_error;
      TextView pinError = ViewBindings.findChildViewById(rootView, id);
      if (pinError == null) {
        break missingId;
      }

      id = R.id.pin_num1;
      TextView pinNum1 = ViewBindings.findChildViewById(rootView, id);
      if (pinNum1 == null) {
        break missingId;
      }

      id = R.id.pin_num2;
      TextView pinNum2 = ViewBindings.findChildViewById(rootView, id);
      if (pinNum2 == null) {
        break missingId;
      }

      id = R.id.pin_num3;
      TextView pinNum3 = ViewBindings.findChildViewById(rootView, id);
      if (pinNum3 == null) {
        break missingId;
      }

      id = R.id.pin_num4;
      TextView pinNum4 = ViewBindings.findChildViewById(rootView, id);
      if (pinNum4 == null) {
        break missingId;
      }

      id = R.id.pin_text;
      TextView pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }

      id = R.id.pin_title;
      TextView pinTitle = ViewBindings.findChildViewById(rootView, id);
      if (pinTitle == null) {
        break missingId;
      }

      return new FragmentParentPinBinding((ConstraintLayout) rootView, frameLayout10, frameLayout11,
          binding_keyboardNum, pinButton, pinError, pinNum1, pinNum2, pinNum3, pinNum4, pinText,
          pinTitle);
    }
    // Example: if pin_num3 is absent, id still equals R.id.pin_num3. The message then ends with
    // its package:type/entry name, ending in id/pin_num3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
