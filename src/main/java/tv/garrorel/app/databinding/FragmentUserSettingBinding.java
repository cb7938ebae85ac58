/*
 * Gives typed access to the fragment_user_setting layout, a ConstraintLayout root holding a
 * RecyclerView and a title text. bind casts the root, looks up the two children by id and builds
 * the binding, and both inflate overloads end there.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentUserSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout settingUserFrameLayout9;

  @NonNull
  public final RecyclerView settingUserRv;

  @NonNull
  public final TextView settingUserTitle;

  private FragmentUserSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout settingUserFrameLayout9, @NonNull RecyclerView settingUserRv,
      @NonNull TextView settingUserTitle) {
    this.rootView = rootView;
    this.settingUserFrameLayout9 = settingUserFrameLayout9;
    this.settingUserRv = settingUserRv;
    this.settingUserTitle = settingUserTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not parent, reaches bind. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when both children exist.
      ConstraintLayout settingUserFrameLayout9 = (ConstraintLayout) rootView;

      id = R.id.setting_user_rv;
      // Typed as RecyclerView, so a view of another class at setting_user_rv throws
      // ClassCastException here instead of the missing-view error.
      RecyclerView settingUserRv = ViewBindings.findChildViewById(rootView, id);
      if (settingUserRv == null) {
        break missingId;
      }

      id = R.id.setting_user_title;
      TextView settingUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingUserTitle == null) {
        break missingId;
      }

      return new FragmentUserSettingBinding((ConstraintLayout) rootView,
          settingUserFrameLayout9, settingUserRv, settingUserTitle);
    }
    // For example, a missing setting_user_title gives "Missing required view with ID:
    // tv.garrorel.app:id/setting_user_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
