/*
 * Wraps R.layout.item_cast_info_view, a FrameLayout holding one TextView. bind casts the root into
 * both rootView and flCastOrCrew, then finds the text view by id. If the text view is absent, bind
 * throws NullPointerException with its resource name.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ItemCastInfoViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;

  /**
   * Same FrameLayout as rootView; it is taken from a cast of the root, because the child search
   * used for tvCastInfo does not return the root itself.
   */
  @NonNull public final FrameLayout flCastOrCrew;

  @NonNull public final TextView tvCastInfo;

  private ItemCastInfoViewBinding(
      @NonNull FrameLayout rootView, @NonNull FrameLayout flCastOrCrew, @NonNull TextView tvCastInfo) {
    this.rootView = rootView;
    this.flCastOrCrew = flCastOrCrew;
    this.tvCastInfo = tvCastInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastInfoViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams to the inflater; the attach goes through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_cast_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastInfoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // A root that is not a FrameLayout fails here with ClassCastException before any id is
      // looked up.
      FrameLayout flCastOrCrew = (FrameLayout) rootView;

      id = R.id.tv_cast_info;
      TextView tvCastInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCastInfo == null) {
        break missingId;
      }

      return new ItemCastInfoViewBinding((FrameLayout) rootView, flCastOrCrew, tvCastInfo);
    }
    // For example, "tv.garrorel.app:id/tv_cast_info" is reported if the text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
