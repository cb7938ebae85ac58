/*
 * Binds the settings screen layout: it inflates R.layout.fragment_setting or takes an already
 * inflated root, finds nineteen required child views by id, and keeps them as final fields next to
 * the root ConstraintLayout. Both inflate overloads end in bind, so every instance passes the same
 * lookups, and bind can also be used on its own with a view inflated elsewhere. Lookups run in a
 * fixed order and stop at the first absent id, throwing a NullPointerException that names it, so a
 * half-filled binding is never returned. The instance holds no other state, and its final fields
 * point at the same views for its whole life.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/**
 * Implements ViewBinding so callers can reach the root through getRoot like any other binding; the
 * constructor is private, so instances come only from bind.
 */
public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out through getRoot, which narrows the
   * return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final ImageView imvAutoPlay;

  @NonNull
  public final ImageView imvMyAccount;

  @NonNull
  public final ImageView imvPreferences;

  @NonNull
  public final LinearLayout llAutoPlay;

  @NonNull
  public final LinearLayout llMyAccount;

  @NonNull
  public final LinearLayout llPreferences;

  /**
   * Typed as FragmentContainerView, so the view with this id must be that class or a subclass; any
   * other type fails the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final FragmentContainerView settingFragmentContainerView;

  @NonNull
  public final LinearLayout settingMenuDevice;

  @NonNull
  public final ImageView settingMenuDeviceImg;

  @NonNull
  public final LinearLayout settingMenuLogout;

  @NonNull
  public final ImageView settingMenuLogoutImg;

  @NonNull
  public final TextView tvAutoPlay;

  @NonNull
  public final TextView tvDeviceManagement;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvMyAccount;

  @NonNull
  public final TextView tvPreferences;

  @NonNull
  public final TextView tvSettingsTitle;

  /**
   * Declared as a plain View, so any view class with this id satisfies the lookup; only its
   * presence is checked.
   */
  @NonNull
  public final View viewSlideLine;

  /**
   * Stores views that bind has already null-checked; bind is the only caller and passes the
   * arguments in field order.
   */
  private FragmentSettingBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appVersion,
      @NonNull ImageView imvAutoPlay, @NonNull ImageView imvMyAccount,
      @NonNull ImageView imvPreferences, @NonNull LinearLayout llAutoPlay,
      @NonNull LinearLayout llMyAccount, @NonNull LinearLayout llPreferences,
      @NonNull FragmentContainerView settingFragmentContainerView,
      @NonNull LinearLayout settingMenuDevice, @NonNull ImageView settingMenuDeviceImg,
      @NonNull LinearLayout settingMenuLogout, @NonNull ImageView settingMenuLogoutImg,
      @NonNull TextView tvAutoPlay, @NonNull TextView tvDeviceManagement,
      @NonNull TextView tvLogout, @NonNull TextView tvMyAccount, @NonNull TextView tvPreferences,
      @NonNull TextView tvSettingsTitle, @NonNull View viewSlideLine) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.imvAutoPlay = imvAutoPlay;
    this.imvMyAccount = imvMyAccount;
    this.imvPreferences = imvPreferences;
    this.llAutoPlay = llAutoPlay;
    this.llMyAccount = llMyAccount;
    this.llPreferences = llPreferences;
    this.settingFragmentContainerView = settingFragmentContainerView;
    this.settingMenuDevice = settingMenuDevice;
    this.settingMenuDeviceImg = settingMenuDeviceImg;
    this.settingMenuLogout = settingMenuLogout;
    this.settingMenuLogoutImg = settingMenuLogoutImg;
    this.tvAutoPlay = tvAutoPlay;
    this.tvDeviceManagement = tvDeviceManagement;
    this.tvLogout = tvLogout;
    this.tvMyAccount = tvMyAccount;
    this.tvPreferences = tvPreferences;
    this.tvSettingsTitle = tvSettingsTitle;
    this.viewSlideLine = viewSlideLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root gets no parent layout params and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the layout root itself rather
    // than parent; parent, when given, only supplies layout params for that root.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // Attaching is done by hand after inflation; a true flag with a null parent throws a
    // NullPointerException at addView, so callers must pass a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching first does not affect the lookups, because they search only below root.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a ConstraintLayout holding all the required ids; the
   * lookups search the descendants of rootView, not rootView itself.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Checks run in field order and stop at the first gap: if both app_version and tv_logout were
    // absent, the error would name app_version because it is checked first.
    missingId: {
      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.imv_auto_play;
      ImageView imvAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (imvAutoPlay == null) {
        break missingId;
      }

      id = R.id.imv_my_account;
      ImageView imvMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (imvMyAccount == null) {
        break missingId;
      }

      id = R.id.imv_preferences;
      ImageView imvPreferences = ViewBindings.findChildViewById(rootView, id);
      if (imvPreferences == null) {
        break missingId;
      }

      id = R.id.ll_auto_play;
      LinearLayout llAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (llAutoPlay == null) {
        break missingId;
      }

      id = R.id.ll_my_account;
      LinearLayout llMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (llMyAccount == null) {
        break missingId;
      }

      id = R.id.ll_preferences;
      LinearLayout llPreferences = ViewBindings.findChildViewById(rootView, id);
      if (llPreferences == null) {
        break missingId;
      }

      id = R.id.setting_fragmentContainerView;
      FragmentContainerView settingFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (settingFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.setting_menu_device;
      LinearLayout settingMenuDevice = ViewBindings.findChildViewById(rootView, id);
      if (settingMenuDevice == null) {
        break missingId;
      }

      id = R.id.setting_menu_device_img;
      ImageView settingMenuDeviceImg = ViewBindings.findChildViewById(rootView, id);
      if (settingMenuDeviceImg == null) {
        break missingId;
      }

      id = R.id.setting_menu_logout;
      LinearLayout settingMenuLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingMenuLogout == null) {
        break missingId;
      }

      id = R.id.setting_menu_logout_img;
      ImageView settingMenuLogoutImg = ViewBindings.findChildViewById(rootView, id);
      if (settingMenuLogoutImg == null) {
        break missingId;
      }

      id = R.id.tv_auto_play;
      TextView tvAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoPlay == null) {
        break missingId;
      }

      id = R.id.tv_device_management;
      TextView tvDeviceManagement = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceManagement == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_my_account;
      TextView tvMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvMyAccount == null) {
        break missingId;
      }

      id = R.id.tv_preferences;
      TextView tvPreferences = ViewBindings.findChildViewById(rootView, id);
      if (tvPreferences == null) {
        break missingId;
      }

      id = R.id.tv_settings_title;
      TextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      id = R.id.view_slide_line;
      View viewSlideLine = ViewBindings.findChildViewById(rootView, id);
      if (viewSlideLine == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root that is not a ConstraintLayout fails
      // here with a ClassCastException once every child has been found.
      return new FragmentSettingBinding((ConstraintLayout) rootView, appVersion, imvAutoPlay,
          imvMyAccount, imvPreferences, llAutoPlay, llMyAccount, llPreferences,
          settingFragmentContainerView, settingMenuDevice, settingMenuDeviceImg, settingMenuLogout,
          settingMenuLogoutImg, tvAutoPlay, tvDeviceManagement, tvLogout, tvMyAccount, tvPreferences,
          tvSettingsTitle, viewSlideLine);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
