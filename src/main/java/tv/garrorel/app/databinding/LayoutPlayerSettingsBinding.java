/*
 * Ties the four child views of the player settings layout to typed fields, with a ConstraintLayout
 * as the root. Either inflate overload builds the view tree from R.layout.layout_player_settings
 * and passes its root to bind. bind looks up each required child by id, then either builds the
 * holder or throws, naming the first id it could not find. The holder keeps no other state.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/**
 * Instances come only from bind, so every field is non-null and fixed once returned.
 */
public final class LayoutPlayerSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView playerSettingsButtonViewOptions;

  @NonNull
  public final LinearLayout playerSettingsContainer;

  @NonNull
  public final ImageView playerSettingsIcon;

  /**
   * The name is kept as spelled because it matches the resource id player_settings_tittle that
   * bind looks up.
   */
  @NonNull
  public final TextView playerSettingsTittle;

  private LayoutPlayerSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView playerSettingsButtonViewOptions,
      @NonNull LinearLayout playerSettingsContainer, @NonNull ImageView playerSettingsIcon,
      @NonNull TextView playerSettingsTittle) {
    this.rootView = rootView;
    this.playerSettingsButtonViewOptions = playerSettingsButtonViewOptions;
    this.playerSettingsContainer = playerSettingsContainer;
    this.playerSettingsIcon = playerSettingsIcon;
    this.playerSettingsTittle = playerSettingsTittle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // adding the root to it. The add happens below, and only on request. attachToParent set to
    // true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.layout_player_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerSettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Lookups run in field order. The first failed lookup breaks out with id still set to it, so
    // any later views are never checked.
    missingId: {
      id = R.id.player_settings_button_view_options;
      TextView playerSettingsButtonViewOptions = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsButtonViewOptions == null) {
        break missingId;
      }

      id = R.id.player_settings_container;
      LinearLayout playerSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsContainer == null) {
        break missingId;
      }

      id = R.id.player_settings_icon;
      ImageView playerSettingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsIcon == null) {
        break missingId;
      }

      id = R.id.player_settings_tittle;
      TextView playerSettingsTittle = ViewBindings.findChildViewById(rootView, id);
      if (playerSettingsTittle == null) {
        break missingId;
      }

      // The root itself is cast, so a rootView that is not a ConstraintLayout throws
      // ClassCastException.
      return new LayoutPlayerSettingsBinding((ConstraintLayout) rootView,
          playerSettingsButtonViewOptions, playerSettingsContainer, playerSettingsIcon,
          playerSettingsTittle);
    }
    // getResourceName turns the int id into its full "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
