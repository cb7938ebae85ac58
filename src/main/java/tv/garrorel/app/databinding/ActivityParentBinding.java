/*
 * View binding for R.layout.activity_parent, a single FrameLayout that is both root and fragment
 * container, so rootView and parentContainer refer to the same view. Both inflate overloads end in
 * bind, which checks for null, casts the root and wraps it without any child lookup.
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
 * Binding for R.layout.activity_parent. The root FrameLayout is itself the fragment container parentContainer.
 */
public final class ActivityParentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout parentContainer;

  private ActivityParentBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout parentContainer) {
    this.rootView = rootView;
    this.parentContainer = parentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false gives the view the parent's layout params without
    // attaching it. When attachToParent is true the view is added next, so parent must not be null
    // then.
    View root = inflater.inflate(R.layout.activity_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    FrameLayout parentContainer = (FrameLayout) rootView;
    return new ActivityParentBinding((FrameLayout) rootView, parentContainer);
  }
}
