/*
 * Binds the four child views of the not-logged-in layout under a ConstraintLayout root: a title,
 * two images and a login button. inflate builds R.layout.not_login and optionally adds it to a
 * parent. The root then goes to bind, which resolves each child by id and returns the holder or
 * throws on the first one missing.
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

public final class NotLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView guestTitle;

  /**
   * imageView and imageView2 take their names from the layout ids imageView and imageView2 that
   * bind looks up.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final Button loginButton;

  private NotLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView guestTitle,
      @NonNull ImageView imageView, @NonNull ImageView imageView2, @NonNull Button loginButton) {
    this.rootView = rootView;
    this.guestTitle = guestTitle;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.loginButton = loginButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps attaching under this method's control. A
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.not_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // The lookup order is guest_title, imageView, imageView2, login_button. Only the first missing
    // one is reported.
    missingId: {
      id = R.id.guest_title;
      TextView guestTitle = ViewBindings.findChildViewById(rootView, id);
      if (guestTitle == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // Both ImageView arguments share a type, so the order of imageView and imageView2 must match
      // the constructor's.
      return new NotLoginBinding((ConstraintLayout) rootView, guestTitle, imageView, imageView2,
          loginButton);
    }
    // Missing views raise NullPointerException carrying the resource name, not a custom exception
    // type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
