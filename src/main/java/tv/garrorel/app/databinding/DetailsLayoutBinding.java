/*
 * Binds the details layout, a ScrollView root with one nested sub-layout. bind finds movie_details
 * and wraps it in VhDetailsBinding. The field holds that nested binding rather than the raw view,
 * so callers reach its views through movieDetails.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class DetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final VhDetailsBinding movieDetails;

  private DetailsLayoutBinding(@NonNull ScrollView rootView,
      @NonNull VhDetailsBinding movieDetails) {
    this.rootView = rootView;
    this.movieDetails = movieDetails;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only informs layout params. Attaching happens in the
    // branch below and requires a non-null parent.
    View root = inflater.inflate(R.layout.details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailsLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.movie_details;
      // Kept as a plain View because it is only passed to VhDetailsBinding.bind. The result of
      // that call is what the field stores.
      View movieDetails = ViewBindings.findChildViewById(rootView, id);
      if (movieDetails == null) {
        break missingId;
      }
      // Exceptions from this call are not caught. They propagate unchanged instead of turning into
      // this method's missing-view message.
      VhDetailsBinding binding_movieDetails = VhDetailsBinding.bind(movieDetails);

      // The ScrollView cast runs only after the nested binding was built. A root of another class
      // throws a ClassCastException here.
      return new DetailsLayoutBinding((ScrollView) rootView, binding_movieDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
