/*
 * Binds the user_dialog layout. inflate loads it and calls bind, which finds a button and a text
 * view by ID and uses the root ConstraintLayout itself as frameLayout5. A missing ID ends the
 * lookups with a NullPointerException naming it.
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

public final class UserDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  /**
   * The same object as rootView, because bind casts the root instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout frameLayout5;

  @NonNull
  public final TextView tvSubscribeDesc;

  private UserDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel,
      @NonNull ConstraintLayout frameLayout5, @NonNull TextView tvSubscribeDesc) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.frameLayout5 = frameLayout5;
    this.tvSubscribeDesc = tvSubscribeDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root that bind expects; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.user_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root itself is cast here; a root
      // that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout frameLayout5 = (ConstraintLayout) rootView;

      id = R.id.tv_subscribe_desc;
      TextView tvSubscribeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeDesc == null) {
        break missingId;
      }

      return new UserDialogBinding((ConstraintLayout) rootView, buttonCancel, frameLayout5,
          tvSubscribeDesc);
    }
    // For example, if button_cancel is found but tv_subscribe_desc is not, id holds
    // R.id.tv_subscribe_desc and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
