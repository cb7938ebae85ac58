/*
 * Connects the item_menu layout to code: inflate builds the view tree and hands it to bind, and
 * bind finds the icon button and the name text by id under a ConstraintLayout root. Because the
 * constructor is private and bind is its only caller, every ItemMenuBinding that is returned has
 * all its fields non-null. A missing view makes bind throw instead.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ItemMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton ibItemIcon;

  @NonNull
  public final TextView tvItemName;

  private ItemMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton ibItemIcon, @NonNull TextView tvItemName) {
    this.rootView = rootView;
    this.ibItemIcon = ibItemIcon;
    this.tvItemName = tvItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent but attachToRoot false, so it can build layout params from the
    // parent without adding the view; the add happens just below, and only on request, so the view
    // is added at most once.
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      id = R.id.ib_item_icon;
      AppCompatImageButton ibItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibItemIcon == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = ViewBindings.findChildViewById(rootView, id);
      if (tvItemName == null) {
        break missingId;
      }

      // The cast needs the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException here, after every child lookup has succeeded.
      return new ItemMenuBinding((ConstraintLayout) rootView, ibItemIcon, tvItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
