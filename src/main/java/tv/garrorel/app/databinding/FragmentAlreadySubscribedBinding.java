/*
 * Inflates or wraps the already-subscribed layout, whose root is a RelativeLayout, and exposes its
 * button, inner ConstraintLayout and title as typed fields. Every inflate call leads into bind,
 * which looks up the three children in a fixed order. bind builds the binding only when all three
 * exist; otherwise it throws NullPointerException with the resource name of the first one absent.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentAlreadySubscribedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ConstraintLayout frameLayout12;

  @NonNull
  public final TextView tvTitle;

  private FragmentAlreadySubscribedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnOk, @NonNull ConstraintLayout frameLayout12, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.frameLayout12 = frameLayout12;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlreadySubscribedBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlreadySubscribedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflate time and done manually below; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_already_subscribed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlreadySubscribedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btn_ok, frameLayout12, tv_title; the first null one breaks to the throw, with id
    // still holding its value.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.frameLayout12;
      ConstraintLayout frameLayout12 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout12 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a RelativeLayout.
      return new FragmentAlreadySubscribedBinding((RelativeLayout) rootView, btnOk, frameLayout12,
          tvTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
