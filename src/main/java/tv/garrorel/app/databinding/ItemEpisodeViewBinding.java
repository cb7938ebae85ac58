/*
 * Wraps R.layout.item_episode_view, a ConstraintLayout episode row with a thumbnail, a duration, a
 * title, play and lock icons, and premium, free and live labels. bind finds nine children by id in
 * a fixed order and aliases the root as frameLayout2. It returns the binding only when all nine
 * are present, and otherwise throws NullPointerException naming the first missing id. Callers
 * reach each widget through the public final fields and add getRoot to a list or container.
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

public final class ItemEpisodeViewBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * Typed as ImageView; bind looks it up by R.id.cardView.
   */
  @NonNull public final ImageView cardView;

  @NonNull public final TextView cvPremiumIc;

  @NonNull public final TextView episodeSuggestionDuration;

  /**
   * Same object as rootView, filled from a cast of the root in bind rather than an id search.
   */
  @NonNull public final ConstraintLayout frameLayout2;

  @NonNull public final ImageView imvLockIcon;

  /**
   * A child ConstraintLayout found by id, distinct from the root and from frameLayout2.
   */
  @NonNull public final ConstraintLayout parentConstraint;

  @NonNull public final ImageView playIcon;

  @NonNull public final TextView title;

  @NonNull public final TextView tvFree;

  @NonNull public final TextView tvLive;

  /**
   * Only bind calls this constructor, after all nine lookups succeed, so every field of a built
   * binding is non-null.
   */
  private ItemEpisodeViewBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageView cardView,
      @NonNull TextView cvPremiumIc,
      @NonNull TextView episodeSuggestionDuration,
      @NonNull ConstraintLayout frameLayout2,
      @NonNull ImageView imvLockIcon,
      @NonNull ConstraintLayout parentConstraint,
      @NonNull ImageView playIcon,
      @NonNull TextView title,
      @NonNull TextView tvFree,
      @NonNull TextView tvLive) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cvPremiumIc = cvPremiumIc;
    this.episodeSuggestionDuration = episodeSuggestionDuration;
    this.frameLayout2 = frameLayout2;
    this.imvLockIcon = imvLockIcon;
    this.parentConstraint = parentConstraint;
    this.playIcon = playIcon;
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
  public static ItemEpisodeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only; addView does the attach below and needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_episode_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block with id still naming that lookup, so the throw
    // below reports exactly the view that was absent.
    missingId: {
      id = R.id.cardView;
      ImageView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cv_premium_ic;
      TextView cvPremiumIc = ViewBindings.findChildViewById(rootView, id);
      if (cvPremiumIc == null) {
        break missingId;
      }

      id = R.id.episode_suggestion_duration;
      TextView episodeSuggestionDuration = ViewBindings.findChildViewById(rootView, id);
      if (episodeSuggestionDuration == null) {
        break missingId;
      }

      // This cast sits between lookups: if cardView, cvPremiumIc and episodeSuggestionDuration are
      // found but the root is not a ConstraintLayout, ClassCastException is thrown before
      // imv_lock_icon is checked.
      ConstraintLayout frameLayout2 = (ConstraintLayout) rootView;

      id = R.id.imv_lock_icon;
      ImageView imvLockIcon = ViewBindings.findChildViewById(rootView, id);
      if (imvLockIcon == null) {
        break missingId;
      }

      id = R.id.parentConstraint;
      ConstraintLayout parentConstraint = ViewBindings.findChildViewById(rootView, id);
      if (parentConstraint == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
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

      // rootView is cast again for the private field, so getRoot and frameLayout2 return the same
      // view.
      return new ItemEpisodeViewBinding(
          (ConstraintLayout) rootView,
          cardView,
          cvPremiumIc,
          episodeSuggestionDuration,
          frameLayout2,
          imvLockIcon,
          parentConstraint,
          playIcon,
          title,
          tvFree,
          tvLive);
    }
    // Only the first missing id in lookup order is named, for example
    // "tv.garrorel.app:id/play_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
