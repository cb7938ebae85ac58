/*
 * Binds the settings screen's layout, whose root view is also the exposed settingContainer. Both
 * inflate methods end in bind, which rejects a null root, casts it to FrameLayout and keeps that
 * single object in both fields.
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

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout settingContainer;

  private ActivitySettingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingContainer) {
    this.rootView = rootView;
    this.settingContainer = settingContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from attaching; when attachToParent is true, parent must
    // be non-null or the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // The cast below accepts null, so this check is what keeps a null root from producing a
    // binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup takes place; settingContainer is the root, so it and getRoot() are the same
    // object.
    FrameLayout settingContainer = (FrameLayout) rootView;

    return new ActivitySettingBinding((FrameLayout) rootView, settingContainer);
  }
}
