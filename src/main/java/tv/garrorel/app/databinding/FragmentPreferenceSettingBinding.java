/*
 * Binds a view tree whose root must be a ConstraintLayout to final, typed references to its root
 * and eleven named child views, so callers reach them without repeated lookups. Either inflate
 * overload builds the tree and passes its root to bind. bind resolves each child by id in a fixed
 * order and either returns a fully populated instance or throws at the first id it cannot find.
 * Every reference is set once in the private constructor, which only bind calls, so an instance
 * never holds a partly bound tree.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentPreferenceSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as settingPreferenceframeLayout9, because bind fills
   * both from the one view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout emptyPreferenceView;

  @NonNull
  public final ImageView img;

  @NonNull
  public final LinearLayout leageListContainer;

  @NonNull
  public final RecyclerView leagueListRecyclerView;

  @NonNull
  public final TextView leagueTitle;

  @NonNull
  public final TextView preferenceDesc;

  @NonNull
  public final TextView preferenceSettingsDesc;

  @NonNull
  public final TextView settingDeviceText3;

  /**
   * Not found by id: bind casts the root view itself into this field, so it is identical to what
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout settingPreferenceframeLayout9;

  @NonNull
  public final View view;

  @NonNull
  public final View view1;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the parameter
   * order must match the argument order of the call at the end of bind, since several parameters
   * share a type and a swap would still compile.
   */
  private FragmentPreferenceSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout emptyPreferenceView, @NonNull ImageView img,
      @NonNull LinearLayout leageListContainer, @NonNull RecyclerView leagueListRecyclerView,
      @NonNull TextView leagueTitle, @NonNull TextView preferenceDesc,
      @NonNull TextView preferenceSettingsDesc, @NonNull TextView settingDeviceText3,
      @NonNull ConstraintLayout settingPreferenceframeLayout9, @NonNull View view,
      @NonNull View view1) {
    this.rootView = rootView;
    this.emptyPreferenceView = emptyPreferenceView;
    this.img = img;
    this.leageListContainer = leageListContainer;
    this.leagueListRecyclerView = leagueListRecyclerView;
    this.leagueTitle = leagueTitle;
    this.preferenceDesc = preferenceDesc;
    this.preferenceSettingsDesc = preferenceSettingsDesc;
    this.settingDeviceText3 = settingDeviceText3;
    this.settingPreferenceframeLayout9 = settingPreferenceframeLayout9;
    this.view = view;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreferenceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to derive layout params from, so the root is
    // left for the caller to attach and lay out.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreferenceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. Passing the parent still lets the inflater build
    // the root's layout params from it, and attaching is done separately below so that bind
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_preference_setting, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreferenceSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so breaking out of this labeled block leaves id
    // naming the first child not found, and the ids after it are never tried.
    missingId: {
      id = R.id.empty_preference_view;
      ConstraintLayout emptyPreferenceView = ViewBindings.findChildViewById(rootView, id);
      if (emptyPreferenceView == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.leage_list_container;
      LinearLayout leageListContainer = ViewBindings.findChildViewById(rootView, id);
      if (leageListContainer == null) {
        break missingId;
      }

      id = R.id.league_list_recycler_view;
      RecyclerView leagueListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (leagueListRecyclerView == null) {
        break missingId;
      }

      id = R.id.league_title;
      TextView leagueTitle = ViewBindings.findChildViewById(rootView, id);
      if (leagueTitle == null) {
        break missingId;
      }

      id = R.id.preference_desc;
      TextView preferenceDesc = ViewBindings.findChildViewById(rootView, id);
      if (preferenceDesc == null) {
        break missingId;
      }

      id = R.id.preference_settings_desc;
      TextView preferenceSettingsDesc = ViewBindings.findChildViewById(rootView, id);
      if (preferenceSettingsDesc == null) {
        break missingId;
      }

      id = R.id.setting_device_text3;
      TextView settingDeviceText3 = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceText3 == null) {
        break missingId;
      }

      // This cast runs after the first eight lookups, so a root that is not a ConstraintLayout
      // still reports a missing child first if one is absent, and otherwise fails here with
      // ClassCastException.
      ConstraintLayout settingPreferenceframeLayout9 = (ConstraintLayout) rootView;

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      return new FragmentPreferenceSettingBinding((ConstraintLayout) rootView,
          emptyPreferenceView, img, leageListContainer, leagueListRecyclerView, leagueTitle,
          preferenceDesc, preferenceSettingsDesc, settingDeviceText3,
          settingPreferenceframeLayout9, view, view1);
    }
    // Converts the numeric id into its full resource name, in package:type/entry form, so the
    // exception message names the missing view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
