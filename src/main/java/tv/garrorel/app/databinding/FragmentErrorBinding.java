/*
 * Binds the fragment_error layout, whose root ConstraintLayout doubles as errorGroup, to typed
 * fields for its texts, image and repeat button. inflate builds the view tree and passes the root
 * to bind, which checks four child ids in order and throws a NullPointerException naming the first
 * one missing.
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

public final class FragmentErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same view as rootView; bind sets both from the root.
   */
  @NonNull
  public final ConstraintLayout errorGroup;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final Button repeatBtn;

  private FragmentErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorGroup, @NonNull TextView errorText,
      @NonNull TextView errorTitle, @NonNull ImageView imageView4, @NonNull Button repeatBtn) {
    this.rootView = rootView;
    this.errorGroup = errorGroup;
    this.errorText = errorText;
    this.errorTitle = errorTitle;
    this.imageView4 = imageView4;
    this.repeatBtn = repeatBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attaching is done separately below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErrorBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any id is checked.
    ConstraintLayout errorGroup = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.repeat_btn;
      Button repeatBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatBtn == null) {
        break missingId;
      }

      return new FragmentErrorBinding((ConstraintLayout) rootView, errorGroup, errorText,
          errorTitle, imageView4, repeatBtn);
    }
    // id keeps the last value assigned before the break, which is the first missing view in the
    // order error_text, errorTitle, imageView4, repeat_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
