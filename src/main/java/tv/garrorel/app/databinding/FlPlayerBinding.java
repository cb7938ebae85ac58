/*
 * Binds the fl_player layout: a LinearLayout root holding a ProgressBar and a FrameLayout, both
 * found by id. bind looks up loadingIndicator first and then playerRoot. The first absent one is
 * named in the thrown exception.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FlPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final FrameLayout playerRoot;

  private FlPlayerBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar loadingIndicator,
      @NonNull FrameLayout playerRoot) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.playerRoot = playerRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The branch below adds the root to it and needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fl_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // If both views are absent, id holds R.id.loadingIndicator when the block exits. The
      // exception names that id, and playerRoot is never searched for.
      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.playerRoot;
      // Unlike the container fields of the splash, subscription and upgrade bindings, playerRoot
      // is a descendant found by id, not the root itself.
      FrameLayout playerRoot = ViewBindings.findChildViewById(rootView, id);
      if (playerRoot == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after both lookups succeeded. A root of another class
      // throws a ClassCastException here.
      return new FlPlayerBinding((LinearLayout) rootView, loadingIndicator, playerRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
