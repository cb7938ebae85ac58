/*
 * Wraps R.layout.header_view, a ConstraintLayout holding an icon, a title and a horizontal
 * RecyclerView. inflate builds the tree and passes it to bind, which looks up those three children
 * by id. bind returns the binding, or throws NullPointerException naming the first id it could not
 * find.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class HeaderViewBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageView containerIcon;

  /**
   * Same object as rootView: bind takes it from a cast of the root, not from an id lookup.
   */
  @NonNull public final ConstraintLayout headerContainer;

  @NonNull public final RecyclerView horizontalCardView;

  @NonNull public final TextView title;

  private HeaderViewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageView containerIcon,
      @NonNull ConstraintLayout headerContainer,
      @NonNull RecyclerView horizontalCardView,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.containerIcon = containerIcon;
    this.headerContainer = headerContainer;
    this.horizontalCardView = horizontalCardView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build LayoutParams; the attach is done by addView
    // below, which needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id holding the failed id; only a complete set
    // of views reaches the return.
    missingId: {
      id = R.id.container_icon;
      ImageView containerIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerIcon == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException rather than the
      // missing-view NullPointerException.
      ConstraintLayout headerContainer = (ConstraintLayout) rootView;

      id = R.id.horizontal_card_view;
      RecyclerView horizontalCardView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalCardView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new HeaderViewBinding(
          (ConstraintLayout) rootView, containerIcon, headerContainer, horizontalCardView, title);
    }
    // The resource name is reported, such as "tv.garrorel.app:id/title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
