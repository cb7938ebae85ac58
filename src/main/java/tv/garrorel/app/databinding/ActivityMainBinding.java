/*
 * Binding for the main screen layout, whose FrameLayout root holds two FrameLayout containers: one
 * for the main browse content and one for the navigation menu. inflate inflates the view
 * unattached, optionally adds it to a non-null parent, then calls bind. bind looks up both
 * children and fails fast, naming the resource of the missing id.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;
import tv.garrorel.app.R;

/**
 * Views of R.layout.activity_main: the content container and the side menu's container.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mainBrowseFragment;

  @NonNull
  public final FrameLayout navFragment;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainBrowseFragment,
      @NonNull FrameLayout navFragment) {
    this.rootView = rootView;
    this.mainBrowseFragment = mainBrowseFragment;
    this.navFragment = navFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so breaking out of this block names the first child
    // that was not found. For example, with main_browse_fragment present and nav_fragment absent,
    // the message names nav_fragment.
    missingId: {
      id = R.id.main_browse_fragment;
      FrameLayout mainBrowseFragment = ViewBindings.findChildViewById(rootView, id);
      if (mainBrowseFragment == null) {
        break missingId;
      }

      id = R.id.nav_fragment;
      FrameLayout navFragment = ViewBindings.findChildViewById(rootView, id);
      if (navFragment == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root is cast to FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, mainBrowseFragment, navFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
