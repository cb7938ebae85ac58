/*
 * Connects the item_player_settings layout to code, exposing an icon ImageView and a name TextView
 * under a RelativeLayout root. Callers get an instance from inflate, which inflates and then
 * delegates to bind, or call bind on a view they already hold. bind looks up the ids in order and
 * throws NullPointerException for the first one that is absent, so a returned binding never has a
 * null field.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ItemPlayerSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivItemPsIcon;

  @NonNull
  public final TextView tvItemPsName;

  private ItemPlayerSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivItemPsIcon, @NonNull TextView tvItemPsName) {
    this.rootView = rootView;
    this.ivItemPsIcon = ivItemPsIcon;
    this.tvItemPsName = tvItemPsName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's XML
    // layout attributes are applied only once some container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_player_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      id = R.id.iv_item_ps_icon;
      // Lookups run beneath rootView with ViewBindings.findChildViewById, which gives null rather
      // than throwing when the id is absent; that null drives the labeled break.
      ImageView ivItemPsIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivItemPsIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_ps_name;
      TextView tvItemPsName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPsName == null) {
        break missingId;
      }

      return new ItemPlayerSettingsBinding((RelativeLayout) rootView, ivItemPsIcon, tvItemPsName);
    }
    // getResourceName turns the numeric id into its full package:type/entry name; for example, an
    // absent name view yields a message ending in id/tv_item_ps_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
