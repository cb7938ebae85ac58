/*
 * Binds the profile_item layout. inflate loads it and passes the root to bind, which finds one
 * image view and one text view by ID and builds the binding around them. If either is absent, bind
 * throws a NullPointerException naming the first missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ProfileItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView profileItemImage;

  @NonNull
  public final TextView profileItemText;

  private ProfileItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView profileItemImage, @NonNull TextView profileItemText) {
    this.rootView = rootView;
    this.profileItemImage = profileItemImage;
    this.profileItemText = profileItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done below, so the returned view
    // stays the layout root that bind expects; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.profile_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // profile_item_image is looked up before profile_item_text. If the first is missing, the
    // second is never tried, and id is left naming the one that failed.
    missingId: {
      id = R.id.profile_item_image;
      ImageView profileItemImage = ViewBindings.findChildViewById(rootView, id);
      if (profileItemImage == null) {
        break missingId;
      }

      id = R.id.profile_item_text;
      TextView profileItemText = ViewBindings.findChildViewById(rootView, id);
      if (profileItemText == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other type throws
      // ClassCastException instead of the missing-view error.
      return new ProfileItemBinding((ConstraintLayout) rootView, profileItemImage, profileItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
