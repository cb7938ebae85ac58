/*
 * Wraps R.layout.indicator_unselected, a layout made of one ImageView; bind checks the root for
 * null and casts it, with no child lookups.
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

public final class IndicatorUnselectedBinding implements ViewBinding {
  @NonNull private final ImageView rootView;

  private IndicatorUnselectedBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static IndicatorUnselectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IndicatorUnselectedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams to the inflater; the attach is done by
    // addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.indicator_unselected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IndicatorUnselectedBinding bind(@NonNull View rootView) {
    // A null root fails here with NullPointerException carrying the message "rootView", because
    // the annotation alone does not stop null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is any view other than an ImageView.
    return new IndicatorUnselectedBinding((ImageView) rootView);
  }
}
