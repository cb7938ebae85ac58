/*
 * Wraps the upgrade layout, whose FrameLayout root is also its only named view. getRoot and
 * upgradeActivityContainer give the same object, and bind casts the root without any child lookup.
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

public final class ActivityUpgradeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout upgradeActivityContainer;

  private ActivityUpgradeBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout upgradeActivityContainer) {
    this.rootView = rootView;
    this.upgradeActivityContainer = upgradeActivityContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater only uses the parent for layout params. Adding the
    // root is done explicitly below, which requires parent to be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpgradeBinding bind(@NonNull View rootView) {
    // This makes a null root fail at once. Otherwise the null would pass the cast below and end up
    // stored in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout upgradeActivityContainer = (FrameLayout) rootView;

    return new ActivityUpgradeBinding((FrameLayout) rootView, upgradeActivityContainer);
  }
}
