/*
 * Binding for the details screen layout. Its only view is the root FrameLayout, which serves as
 * the fragment container, so getRoot() and detailsFragment return the same object. Every inflate
 * path goes through bind, which needs no child lookup and only casts the root.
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

/**
 * Binding for R.layout.activity_details. The root FrameLayout is itself the fragment container detailsFragment.
 */
public final class ActivityDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout detailsFragment;

  private ActivityDetailsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout detailsFragment) {
    this.rootView = rootView;
    this.detailsFragment = detailsFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached, so the parent only supplies layout params. It is added
    // afterward when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the given root isn't a FrameLayout.
    FrameLayout detailsFragment = (FrameLayout) rootView;
    return new ActivityDetailsBinding((FrameLayout) rootView, detailsFragment);
  }
}
