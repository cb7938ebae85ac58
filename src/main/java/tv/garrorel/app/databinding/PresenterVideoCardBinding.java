/*
 * Wraps the presenter_video_card layout in an object that holds typed references to its views.
 * inflate loads the layout and passes its root to bind. bind looks up each required child by ID
 * and hands them all to the private constructor. If an ID cannot be found, bind throws a
 * NullPointerException naming the first missing one, so every public field of a built binding is
 * non-null. The root view and videoCardContainer are the same ConstraintLayout: bind takes it from
 * the root itself instead of searching for it.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/**
 * Instances come only from bind, because the constructor is private, and getRoot returns the exact
 * view that bind received.
 */
public final class PresenterVideoCardBinding implements ViewBinding {
  /**
   * The layout root as passed to bind; videoCardContainer refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardView;

  @NonNull
  public final ConstraintLayout countLinearLayout;

  @NonNull
  public final View cvGradient;

  @NonNull
  public final TextView cvOnImageTxt;

  @NonNull
  public final TextView cvPremiumIc;

  @NonNull
  public final ImageView cvRateBg;

  /**
   * A ConstraintLayout Group does not contain views; it applies visibility and elevation changes
   * to the views it references by ID.
   */
  @NonNull
  public final Group cvRateGroup;

  @NonNull
  public final TextView cvRateTxt;

  @NonNull
  public final AppCompatImageView imgWatch;

  @NonNull
  public final ConstraintLayout parentConstraint;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvLive;

  @NonNull
  public final AppCompatTextView txtWatchCount;

  /**
   * The same object as rootView, because bind casts the root rather than looking it up.
   */
  @NonNull
  public final ConstraintLayout videoCardContainer;

  /**
   * Only stores references; every lookup and null check happens in bind before this runs.
   */
  private PresenterVideoCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cardView,
      @NonNull ConstraintLayout countLinearLayout, @NonNull View cvGradient,
      @NonNull TextView cvOnImageTxt, @NonNull TextView cvPremiumIc, @NonNull ImageView cvRateBg,
      @NonNull Group cvRateGroup, @NonNull TextView cvRateTxt, @NonNull AppCompatImageView imgWatch,
      @NonNull ConstraintLayout parentConstraint, @NonNull TextView title, @NonNull TextView tvFree,
      @NonNull TextView tvLive, @NonNull AppCompatTextView txtWatchCount,
      @NonNull ConstraintLayout videoCardContainer) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.countLinearLayout = countLinearLayout;
    this.cvGradient = cvGradient;
    this.cvOnImageTxt = cvOnImageTxt;
    this.cvPremiumIc = cvPremiumIc;
    this.cvRateBg = cvRateBg;
    this.cvRateGroup = cvRateGroup;
    this.cvRateTxt = cvRateTxt;
    this.imgWatch = imgWatch;
    this.parentConstraint = parentConstraint;
    this.title = title;
    this.tvFree = tvFree;
    this.tvLive = tvLive;
    this.txtWatchCount = txtWatchCount;
    this.videoCardContainer = videoCardContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent to produce layout
   * params, and the view is left unattached.
   */
  @NonNull
  public static PresenterVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresenterVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout's own root; passing true would
    // return the parent, and bind would then search the wrong tree. The parent, when given, still
    // supplies layout params.
    View root = inflater.inflate(R.layout.presenter_video_card, parent, false);
    // Attaching happens here as a separate step, so parent must be non-null whenever
    // attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up fourteen required children in a fixed order, and the first one that is absent ends
   * the search.
   */
  @NonNull
  public static PresenterVideoCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so when a break leaves this block it still holds the ID
    // that failed, and the code after the block reports that ID.
    missingId: {
      id = R.id.cardView;
      // findChildViewById searches below the root, not the root itself, and returns null when
      // nothing matches. The target type comes from the assignment, so a view of another class
      // fails with ClassCastException rather than returning null.
      ImageView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.countLinearLayout;
      ConstraintLayout countLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLinearLayout == null) {
        break missingId;
      }

      id = R.id.cv_gradient;
      View cvGradient = ViewBindings.findChildViewById(rootView, id);
      if (cvGradient == null) {
        break missingId;
      }

      id = R.id.cv_on_image_txt;
      TextView cvOnImageTxt = ViewBindings.findChildViewById(rootView, id);
      if (cvOnImageTxt == null) {
        break missingId;
      }

      id = R.id.cv_premium_ic;
      TextView cvPremiumIc = ViewBindings.findChildViewById(rootView, id);
      if (cvPremiumIc == null) {
        break missingId;
      }

      id = R.id.cv_rate_bg;
      ImageView cvRateBg = ViewBindings.findChildViewById(rootView, id);
      if (cvRateBg == null) {
        break missingId;
      }

      id = R.id.cv_rate_group;
      Group cvRateGroup = ViewBindings.findChildViewById(rootView, id);
      if (cvRateGroup == null) {
        break missingId;
      }

      id = R.id.cv_rate_txt;
      TextView cvRateTxt = ViewBindings.findChildViewById(rootView, id);
      if (cvRateTxt == null) {
        break missingId;
      }

      id = R.id.imgWatch;
      AppCompatImageView imgWatch = ViewBindings.findChildViewById(rootView, id);
      if (imgWatch == null) {
        break missingId;
      }

      id = R.id.parentConstraint;
      ConstraintLayout parentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraint == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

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

      id = R.id.txtWatchCount;
      AppCompatTextView txtWatchCount = ViewBindings.findChildViewById(rootView, id);
      if (txtWatchCount == null) {
        break missingId;
      }

      // findChildViewById never checks the root, so the root is cast here instead of being
      // searched. If the root is not a ConstraintLayout, this line throws ClassCastException.
      ConstraintLayout videoCardContainer = (ConstraintLayout) rootView;

      return new PresenterVideoCardBinding((ConstraintLayout) rootView, cardView, countLinearLayout,
          cvGradient, cvOnImageTxt, cvPremiumIc, cvRateBg, cvRateGroup, cvRateTxt, imgWatch,
          parentConstraint, title, tvFree, tvLive, txtWatchCount, videoCardContainer);
    }
    // This is reached only through a break. For example, if cardView and countLinearLayout are
    // found but cv_gradient is not, id holds R.id.cv_gradient and the message ends with that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
