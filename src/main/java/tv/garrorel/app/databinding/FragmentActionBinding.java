/*
 * Inflates or wraps the action screen layout and exposes its root and three child views as typed
 * final fields. Both inflate overloads end in bind, which checks each required child by id in a
 * fixed order. It then either builds the binding or throws, naming the first id it could not find.
 * The constructor is private, so bind is the only way to get an instance.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionParent;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final RecyclerView rvAction;

  private FragmentActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionParent, @NonNull TextView actionTitle,
      @NonNull ImageView imageView2, @NonNull RecyclerView rvAction) {
    this.rootView = rootView;
    this.actionParent = actionParent;
    this.actionTitle = actionTitle;
    this.imageView2 = imageView2;
    this.rvAction = rvAction;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params can be built, while attaching is always deferred
    // to the check below; a true flag with a null parent therefore throws at addView.
    View root = inflater.inflate(R.layout.fragment_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw at its end, so only a
    // complete set of views reaches the return.
    missingId: {
      ConstraintLayout actionParent = (ConstraintLayout) rootView;

      id = R.id.action_title;
      // id is assigned before each lookup so it still holds the failing id after a break; e.g. if
      // action_title is found but imageView2 is not, the message names imageView2.
      TextView actionTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.rv_action;
      RecyclerView rvAction = ViewBindings.findChildViewById(rootView, id);
      if (rvAction == null) {
        break missingId;
      }

      return new FragmentActionBinding((ConstraintLayout) rootView, actionParent, actionTitle,
          imageView2, rvAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
