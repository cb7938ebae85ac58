/*
 * Binds a view tree whose root must be a ConstraintLayout to final references for that root and
 * for an image, a button, a text view and a list view inside it. inflate builds the tree and hands
 * the root to bind. bind looks up the four children by id and either returns a complete instance
 * or throws at the first id it cannot find.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentProfileSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled by casting the root view itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout frameLayout7;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final Button manageProfileBtn;

  @NonNull
  public final TextView profileSelectTitle;

  @NonNull
  public final RecyclerView rvProfileSelect;

  private FragmentProfileSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout7, @NonNull ImageView imageView2,
      @NonNull Button manageProfileBtn, @NonNull TextView profileSelectTitle,
      @NonNull RecyclerView rvProfileSelect) {
    this.rootView = rootView;
    this.frameLayout7 = frameLayout7;
    this.imageView2 = imageView2;
    this.manageProfileBtn = manageProfileBtn;
    this.profileSelectTitle = profileSelectTitle;
    this.rvProfileSelect = rvProfileSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done below so bind receives the
    // layout's own root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when every child exists.
      ConstraintLayout frameLayout7 = (ConstraintLayout) rootView;

      // id is set before each lookup so that, after a break, it holds the first missing id; the
      // lookups stop there.
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.manage_profile_btn;
      Button manageProfileBtn = ViewBindings.findChildViewById(rootView, id);
      if (manageProfileBtn == null) {
        break missingId;
      }

      id = R.id.profile_select_title;
      TextView profileSelectTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileSelectTitle == null) {
        break missingId;
      }

      id = R.id.rv_profile_select;
      RecyclerView rvProfileSelect = ViewBindings.findChildViewById(rootView, id);
      if (rvProfileSelect == null) {
        break missingId;
      }

      return new FragmentProfileSelectBinding((ConstraintLayout) rootView, frameLayout7, imageView2,
          manageProfileBtn, profileSelectTitle, rvProfileSelect);
    }
    // getResourceName gives package:type/entry, so the message names the view instead of showing a
    // raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
