/*
 * View binding for R.layout.activity_action, whose root FrameLayout is also the fragment
 * container, so rootView and actionFragment hold the same object. The one-argument inflate passes
 * a null parent. The three-argument form inflates the view detached and optionally adds it to the
 * parent. Both end in bind, which wraps the root without looking up any children.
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
 * Binding for R.layout.activity_action. The root FrameLayout is itself the fragment container actionFragment.
 */
public final class ActivityActionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout actionFragment;

  private ActivityActionBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout actionFragment) {
    this.rootView = rootView;
    this.actionFragment = actionFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When attachToParent is true, parent must be non-null. Passing the parent with attachToRoot
    // false still lets it supply layout params without attaching the view.
    View root = inflater.inflate(R.layout.activity_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    FrameLayout actionFragment = (FrameLayout) rootView;
    return new ActivityActionBinding((FrameLayout) rootView, actionFragment);
  }
}
