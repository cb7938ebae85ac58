/*
 * Wraps R.layout.item_custom_asset_view, a ConstraintLayout card with an image, a title, a rate
 * badge, a premium label and free and live markers. bind looks up nine children in a fixed order
 * and aliases the root as videoCardContainer. It returns the binding only when every lookup
 * succeeds; otherwise a NullPointerException names the first id that failed. Callers read or
 * change the widgets through the public final fields and add getRoot to a list or container.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ItemCustomAssetViewBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView cvPremiumIc;

  @NonNull public final ImageView cvRateBg;

  /**
   * A ConstraintLayout Group, a helper view that applies its visibility to the views it
   * references; bind treats it as a required child like the others.
   */
  @NonNull public final Group cvRateGroup;

  @NonNull public final TextView cvRateTxt;

  @NonNull public final ImageView imageView;

  /**
   * Found by id beneath the root, so it is a different view from rootView and videoCardContainer.
   */
  @NonNull public final ConstraintLayout parentConstraint;

  @NonNull public final TextView title;

  @NonNull public final TextView tvFree;

  @NonNull public final TextView tvLive;

  /**
   * Same object as rootView, assigned from the cast of the root in bind.
   */
  @NonNull public final ConstraintLayout videoCardContainer;

  /**
   * Only bind calls this constructor, once all nine lookups have returned views, so every field of
   * a built binding is non-null.
   */
  private ItemCustomAssetViewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView cvPremiumIc,
      @NonNull ImageView cvRateBg,
      @NonNull Group cvRateGroup,
      @NonNull TextView cvRateTxt,
      @NonNull ImageView imageView,
      @NonNull ConstraintLayout parentConstraint,
      @NonNull TextView title,
      @NonNull TextView tvFree,
      @NonNull TextView tvLive,
      @NonNull ConstraintLayout videoCardContainer) {
    this.rootView = rootView;
    this.cvPremiumIc = cvPremiumIc;
    this.cvRateBg = cvRateBg;
    this.cvRateGroup = cvRateGroup;
    this.cvRateTxt = cvRateTxt;
    this.imageView = imageView;
    this.parentConstraint = parentConstraint;
    this.title = title;
    this.tvFree = tvFree;
    this.tvLive = tvLive;
    this.videoCardContainer = videoCardContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomAssetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomAssetViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides LayoutParams here; the attach is done by addView below, so setting
    // attachToParent with a null parent fails at that call.
    View root = inflater.inflate(R.layout.item_custom_asset_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomAssetViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order; each failure breaks out with id still set to the failed id,
    // skipping the root cast and the return below.
    missingId: {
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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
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

      // The root is cast only after all nine lookups succeed, so a root of the wrong type surfaces
      // as ClassCastException only when no child is missing.
      ConstraintLayout videoCardContainer = (ConstraintLayout) rootView;

      return new ItemCustomAssetViewBinding(
          (ConstraintLayout) rootView,
          cvPremiumIc,
          cvRateBg,
          cvRateGroup,
          cvRateTxt,
          imageView,
          parentConstraint,
          title,
          tvFree,
          tvLive,
          videoCardContainer);
    }
    // The name reported is that of the first absent child in lookup order, for example
    // "tv.garrorel.app:id/cv_rate_group".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
