/*
 * Inflates or wraps the awaiting-payment layout, whose root is a RelativeLayout, and exposes two
 * texts and an image as typed fields. Both inflate overloads pass the inflated view to bind. bind
 * finds each child by id in a fixed order and constructs the binding only when all three are
 * present; otherwise it throws NullPointerException with the missing view's resource name.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentAwaitingPaymentBinding implements ViewBinding {
  /**
   * Kept private and handed out only by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView awaiteText;

  @NonNull
  public final TextView awaiteTitle;

  @NonNull
  public final ImageView imageAwaite;

  private FragmentAwaitingPaymentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView awaiteText, @NonNull TextView awaiteTitle,
      @NonNull ImageView imageAwaite) {
    this.rootView = rootView;
    this.awaiteText = awaiteText;
    this.awaiteTitle = awaiteTitle;
    this.imageAwaite = imageAwaite;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAwaitingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root has no container layout params and remains unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAwaitingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; attaching happens below and needs a non-null parent when
    // the flag is true.
    View root = inflater.inflate(R.layout.fragment_awaiting_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAwaitingPaymentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null result from any lookup breaks to the throw, skipping the remaining lookups and the
    // constructor.
    missingId: {
      // Assigned before the lookup so the error path can name this id; e.g. a missing awaite_text
      // stops here and is the one reported.
      id = R.id.awaite_text;
      TextView awaiteText = ViewBindings.findChildViewById(rootView, id);
      if (awaiteText == null) {
        break missingId;
      }

      id = R.id.awaite_title;
      TextView awaiteTitle = ViewBindings.findChildViewById(rootView, id);
      if (awaiteTitle == null) {
        break missingId;
      }

      id = R.id.image_awaite;
      ImageView imageAwaite = ViewBindings.findChildViewById(rootView, id);
      if (imageAwaite == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if bind is given a view that is not a
      // RelativeLayout.
      return new FragmentAwaitingPaymentBinding((RelativeLayout) rootView, awaiteText, awaiteTitle,
          imageAwaite);
    }
    // Converts the saved numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
