/*
 * Inflates or wraps the autoplay settings layout and exposes a title, a SwitchCompat toggle, a
 * status text and two further text fields as typed fields. Both inflate overloads feed the
 * inflated root into bind. bind reuses the root itself as frameLayoutAutoplay and looks up each
 * other child by id. It returns the binding only if every lookup succeeds; otherwise it throws
 * naming the first missing id.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentAutoplayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autoPlayTitle;

  @NonNull
  public final ConstraintLayout frameLayoutAutoplay;

  @NonNull
  public final SwitchCompat toggleAutoPlay;

  @NonNull
  public final TextView tvAutoplayStatus;

  @NonNull
  public final TextView tvField1;

  @NonNull
  public final TextView tvField2;

  private FragmentAutoplayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autoPlayTitle, @NonNull ConstraintLayout frameLayoutAutoplay,
      @NonNull SwitchCompat toggleAutoPlay, @NonNull TextView tvAutoplayStatus,
      @NonNull TextView tvField1, @NonNull TextView tvField2) {
    this.rootView = rootView;
    this.autoPlayTitle = autoPlayTitle;
    this.frameLayoutAutoplay = frameLayoutAutoplay;
    this.toggleAutoPlay = toggleAutoPlay;
    this.tvAutoplayStatus = tvAutoplayStatus;
    this.tvField1 = tvField1;
    this.tvField2 = tvField2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: no layout params from a container, and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the root is added to parent
    // afterwards, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_autoplay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoplayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order decides which id is reported when several are missing: auto_play_title is
    // checked first, then the toggle, status and the two fields.
    missingId: {
      id = R.id.auto_play_title;
      TextView autoPlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoPlayTitle == null) {
        break missingId;
      }

      // No lookup here; the root is cast directly, so a root that is not a ConstraintLayout throws
      // ClassCastException before the toggle and later views are checked.
      ConstraintLayout frameLayoutAutoplay = (ConstraintLayout) rootView;

      id = R.id.toggle_auto_play;
      SwitchCompat toggleAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (toggleAutoPlay == null) {
        break missingId;
      }

      id = R.id.tv_autoplay_status;
      TextView tvAutoplayStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoplayStatus == null) {
        break missingId;
      }

      id = R.id.tv_field1;
      TextView tvField1 = ViewBindings.findChildViewById(rootView, id);
      if (tvField1 == null) {
        break missingId;
      }

      id = R.id.tv_field2;
      TextView tvField2 = ViewBindings.findChildViewById(rootView, id);
      if (tvField2 == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field; it is the same reference as
      // frameLayoutAutoplay.
      return new FragmentAutoplayBinding((ConstraintLayout) rootView, autoPlayTitle,
          frameLayoutAutoplay, toggleAutoPlay, tvAutoplayStatus, tvField1, tvField2);
    }
    // id still holds the last value assigned before the break, so getResourceName reports exactly
    // the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
