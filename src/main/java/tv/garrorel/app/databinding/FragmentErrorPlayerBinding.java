/*
 * Gives typed access to the three views of the fragment_error_player layout: two text views and an
 * OK button under a ConstraintLayout root. The inflate overloads create the layout and call bind,
 * which finds each child by id and builds the binding only when all three exist; otherwise it
 * throws a NullPointerException with the missing resource name.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentErrorPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorCode;

  @NonNull
  public final Button errorOkBtn;

  @NonNull
  public final TextView errorText;

  /**
   * Only bind calls this, after its null checks.
   */
  private FragmentErrorPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView errorCode, @NonNull Button errorOkBtn, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.errorCode = errorCode;
    this.errorOkBtn = errorOkBtn;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentErrorPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentErrorPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a parent, if given, supplies layout params, and attachToParent then
    // adds the root to that parent, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_error_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentErrorPlayerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it names the view that was not found.
    missingId: {
      id = R.id.errorCode;
      TextView errorCode = ViewBindings.findChildViewById(rootView, id);
      if (errorCode == null) {
        break missingId;
      }

      id = R.id.error_ok_btn;
      Button errorOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (errorOkBtn == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after the ids have been checked; another
      // root type throws ClassCastException at this point.
      return new FragmentErrorPlayerBinding((ConstraintLayout) rootView, errorCode, errorOkBtn,
          errorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
