/*
 * Binds the search screen's layout, where the exposed searchFragment view is the root itself. Both
 * inflate methods end in bind, which rejects a null root, casts it to FrameLayout and stores that
 * one object in both fields.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.garrorel.app.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout searchFragment;

  private ActivitySearchBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout searchFragment) {
    this.rootView = rootView;
    this.searchFragment = searchFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Explicit check because nothing else here would fail on null: the cast below accepts null, so
    // a null root would otherwise yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // searchFragment and getRoot() return the same object; a non-FrameLayout root throws
    // ClassCastException at this cast.
    FrameLayout searchFragment = (FrameLayout) rootView;

    return new ActivitySearchBinding((FrameLayout) rootView, searchFragment);
  }
}
