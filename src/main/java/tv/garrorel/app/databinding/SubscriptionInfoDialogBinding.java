/*
 * Binds the subscription_info_dialog layout. inflate loads it and passes the root RelativeLayout
 * to bind, which finds a button, a ConstraintLayout and a text view by ID, in that order, and
 * builds the binding. If an ID is absent, bind throws a NullPointerException naming the first
 * missing one.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class SubscriptionInfoDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonYes;

  /**
   * Found by ID below the root, unlike the field of the same name in UserDialogBinding, which is
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout frameLayout5;

  @NonNull
  public final TextView infoText;

  private SubscriptionInfoDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button buttonYes, @NonNull ConstraintLayout frameLayout5,
      @NonNull TextView infoText) {
    this.rootView = rootView;
    this.buttonYes = buttonYes;
    this.frameLayout5 = frameLayout5;
    this.infoText = infoText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, so the returned view stays the layout root. A
    // non-null parent is needed when attachToParent is true, because of the addView call.
    View root = inflater.inflate(R.layout.subscription_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionInfoDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order and stop at the first null result. For example, if button_yes
    // is found but frameLayout5 is not, info_text is never searched and id names frameLayout5.
    missingId: {
      id = R.id.button_yes;
      Button buttonYes = ViewBindings.findChildViewById(rootView, id);
      if (buttonYes == null) {
        break missingId;
      }

      id = R.id.frameLayout5;
      ConstraintLayout frameLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout5 == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException instead
      // of the missing-view error.
      return new SubscriptionInfoDialogBinding((RelativeLayout) rootView, buttonYes, frameLayout5,
          infoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
