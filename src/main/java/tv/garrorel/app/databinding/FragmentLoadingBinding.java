/*
 * Binds the fragment_loading layout, a ConstraintLayout root with a message text and a Lottie
 * animation view, to typed fields. inflate builds the layout and passes its root to bind, which
 * looks up both children by id and throws a NullPointerException naming whichever is missing
 * first.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import tv.garrorel.app.R;

public final class FragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView textMessage;

  /**
   * Typed as LottieAnimationView, so the view with id view_animation_loading must be of that
   * class; a view of another class makes bind throw ClassCastException on assignment.
   */
  @NonNull
  public final LottieAnimationView viewAnimationLoading;

  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView textMessage,
      @NonNull LottieAnimationView viewAnimationLoading) {
    this.rootView = rootView;
    this.textMessage = textMessage;
    this.viewAnimationLoading = viewAnimationLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here; attaching, when requested, is the addView call
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so a break leaves it pointing at the missing view.
    missingId: {
      id = R.id.text_message;
      AppCompatTextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.view_animation_loading;
      LottieAnimationView viewAnimationLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewAnimationLoading == null) {
        break missingId;
      }

      return new FragmentLoadingBinding((ConstraintLayout) rootView, textMessage,
          viewAnimationLoading);
    }
    // Reached only after a break; e.g. a layout without view_animation_loading passes the
    // text_message check, then fails here with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
