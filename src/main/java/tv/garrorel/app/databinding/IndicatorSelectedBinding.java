/*
 * Wraps R.layout.indicator_selected, whose whole layout is a single ImageView, so bind only checks
 * and casts the root and looks up no children.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.garrorel.app.R;

public final class IndicatorSelectedBinding implements ViewBinding {
  @NonNull private final ImageView rootView;

  private IndicatorSelectedBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IndicatorSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndicatorSelectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView still lets parent supply LayoutParams; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.indicator_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndicatorSelectedBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with the message "rootView" for a null argument, since the
    // NonNull annotation is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an ImageView throws ClassCastException here.
    return new IndicatorSelectedBinding((ImageView) rootView);
  }
}
