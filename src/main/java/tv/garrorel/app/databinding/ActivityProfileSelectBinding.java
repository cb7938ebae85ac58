/*
 * Binds the profile-selection screen's layout, whose root is itself the one exposed view: both
 * inflate methods end in bind, which casts the root to FrameLayout and stores that same object in
 * rootView and in profileSelectActivityContainer.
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

public final class ActivityProfileSelectBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout profileSelectActivityContainer;

  private ActivityProfileSelectBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout profileSelectActivityContainer) {
    this.rootView = rootView;
    this.profileSelectActivityContainer = profileSelectActivityContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_profile_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileSelectBinding bind(@NonNull View rootView) {
    // Needed because no child lookup happens here to fail first, and casting null is legal in
    // Java; without this check a null root would produce a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup: the container is the root, so getRoot() and this field are the same object. A
    // root of any other class throws ClassCastException here.
    FrameLayout profileSelectActivityContainer = (FrameLayout) rootView;

    return new ActivityProfileSelectBinding((FrameLayout) rootView,
        profileSelectActivityContainer);
  }
}
