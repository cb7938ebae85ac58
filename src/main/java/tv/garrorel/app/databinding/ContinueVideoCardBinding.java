/*
 * Binds the continue_video_card layout. inflate builds the view tree, and bind collects eight
 * named descendants plus the root, which is stored twice, as rootView and as container. Lookups
 * run in a fixed order, and the first null aborts with an exception naming that id. A returned
 * binding therefore always has every field set to a non-null view.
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

import com.google.android.material.progressindicator.LinearProgressIndicator;

import tv.garrorel.app.R;

public final class ContinueVideoCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView cvPremiumIc;

  @NonNull
  public final ConstraintLayout parentConstraint;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvLive;

  private ContinueVideoCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cardView,
      @NonNull ConstraintLayout container, @NonNull TextView cvPremiumIc,
      @NonNull ConstraintLayout parentConstraint, @NonNull ImageView playIcon,
      @NonNull LinearProgressIndicator progress, @NonNull TextView title, @NonNull TextView tvFree,
      @NonNull TextView tvLive) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.container = container;
    this.cvPremiumIc = cvPremiumIc;
    this.parentConstraint = parentConstraint;
    this.playIcon = playIcon;
    this.progress = progress;
    this.title = title;
    this.tvFree = tvFree;
    this.tvLive = tvLive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContinueVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContinueVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. Adding to it happens in the branch
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.continue_video_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContinueVideoCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // cardView is checked before the root cast below. A missing cardView is therefore reported
      // even when the root has the wrong type.
      id = R.id.cardView;
      ImageView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root doubles as container. This cast runs after cardView is found and before the
      // remaining lookups, so a root that is not a ConstraintLayout throws a ClassCastException at
      // this point.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.cv_premium_ic;
      TextView cvPremiumIc = ViewBindings.findChildViewById(rootView, id);
      if (cvPremiumIc == null) {
        break missingId;
      }

      id = R.id.parentConstraint;
      // parentConstraint is a separate view from container: it is searched for among the
      // descendants by id, while container is the root itself.
      ConstraintLayout parentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraint == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.progress;
      // A view with this id that is not a LinearProgressIndicator fails on this assignment with a
      // ClassCastException.
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // If tvFree and tvLive are both absent, the block exits here. The exception names tvFree,
      // and tvLive is never checked.
      id = R.id.tvFree;
      TextView tvFree = ViewBindings.findChildViewById(rootView, id);
      if (tvFree == null) {
        break missingId;
      }

      id = R.id.tvLive;
      TextView tvLive = ViewBindings.findChildViewById(rootView, id);
      if (tvLive == null) {
        break missingId;
      }

      // Reached only when all seven id lookups succeeded. The root is cast again here, to the same
      // object already held as container.
      return new ContinueVideoCardBinding((ConstraintLayout) rootView, cardView, container,
          cvPremiumIc, parentConstraint, playIcon, progress, title, tvFree, tvLive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
