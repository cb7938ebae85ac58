/*
 * Binds the carousel item layout. inflate creates a ConstraintLayout tree, and bind finds eleven
 * named descendants and assigns each to its declared widget type. Lookups follow a fixed order and
 * stop at the first absent id, whose resource name goes into the thrown exception. A binding
 * therefore exists only when every view was found. Callers read the public final fields directly,
 * and the root is reachable only through getRoot.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import tv.garrorel.app.R;

public final class CarouselItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout countLinearLayout;

  @NonNull
  public final TextView cvPremiumIc;

  @NonNull
  public final ShimmerFrameLayout dummyView;

  @NonNull
  public final TextView genre;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final AppCompatImageView imgWatch;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatTextView txtWatchCount;

  @NonNull
  public final View viewBkg;

  @NonNull
  public final View viewBkgBottom;

  @NonNull
  public final Button watchNow;

  private CarouselItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout countLinearLayout, @NonNull TextView cvPremiumIc,
      @NonNull ShimmerFrameLayout dummyView, @NonNull TextView genre, @NonNull ImageView heroImage,
      @NonNull AppCompatImageView imgWatch, @NonNull TextView title,
      @NonNull AppCompatTextView txtWatchCount, @NonNull View viewBkg,
      @NonNull View viewBkgBottom, @NonNull Button watchNow) {
    this.rootView = rootView;
    this.countLinearLayout = countLinearLayout;
    this.cvPremiumIc = cvPremiumIc;
    this.dummyView = dummyView;
    this.genre = genre;
    this.heroImage = heroImage;
    this.imgWatch = imgWatch;
    this.title = title;
    this.txtWatchCount = txtWatchCount;
    this.viewBkg = viewBkg;
    this.viewBkgBottom = viewBkgBottom;
    this.watchNow = watchNow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarouselItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root receives layout params from parent but is not attached here. Attachment happens
    // only in the branch below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.carousel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarouselItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The order of these lookups decides which view is reported. If cv_premium_ic and genre are
      // both absent, id still holds R.id.cv_premium_ic when the block is left, and genre is never
      // looked up. The message is the fixed prefix followed by the name getResourceName returns,
      // in package:type/entry form.
      id = R.id.countLinearLayout;
      // The result is assigned to the declared type with no check at this point. A view that has
      // this id but belongs to another class fails here with a ClassCastException, not with the
      // missing-view error.
      ConstraintLayout countLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLinearLayout == null) {
        break missingId;
      }

      id = R.id.cv_premium_ic;
      TextView cvPremiumIc = ViewBindings.findChildViewById(rootView, id);
      if (cvPremiumIc == null) {
        break missingId;
      }

      id = R.id.dummyView;
      ShimmerFrameLayout dummyView = ViewBindings.findChildViewById(rootView, id);
      if (dummyView == null) {
        break missingId;
      }

      id = R.id.genre;
      TextView genre = ViewBindings.findChildViewById(rootView, id);
      if (genre == null) {
        break missingId;
      }

      id = R.id.hero_image;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.imgWatch;
      AppCompatImageView imgWatch = ViewBindings.findChildViewById(rootView, id);
      if (imgWatch == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.txtWatchCount;
      AppCompatTextView txtWatchCount = ViewBindings.findChildViewById(rootView, id);
      if (txtWatchCount == null) {
        break missingId;
      }

      id = R.id.view_bkg;
      // Declared as plain View, so any widget class with this id is accepted.
      View viewBkg = ViewBindings.findChildViewById(rootView, id);
      if (viewBkg == null) {
        break missingId;
      }

      id = R.id.view_bkg_bottom;
      View viewBkgBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBkgBottom == null) {
        break missingId;
      }

      id = R.id.watch_now;
      Button watchNow = ViewBindings.findChildViewById(rootView, id);
      if (watchNow == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null. The root cast throws a
      // ClassCastException if the inflated root is not a ConstraintLayout.
      return new CarouselItemBinding((ConstraintLayout) rootView, countLinearLayout, cvPremiumIc,
          dummyView, genre, heroImage, imgWatch, title, txtWatchCount, viewBkg, viewBkgBottom,
          watchNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
