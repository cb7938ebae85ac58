/*
 * Wraps the subscription layout, whose only bound view is its FrameLayout root. inflate and bind
 * therefore do no child lookups, and subscriptionFragment and getRoot both return that root.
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

public final class ActivitySubscriptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout subscriptionFragment;

  private ActivitySubscriptionBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout subscriptionFragment) {
    this.rootView = rootView;
    this.subscriptionFragment = subscriptionFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The root is added to it below when attachToParent is
    // true, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Casting null succeeds silently, so without this check the binding would be built around a
    // null root. The exception message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout subscriptionFragment = (FrameLayout) rootView;

    return new ActivitySubscriptionBinding((FrameLayout) rootView, subscriptionFragment);
  }
}
