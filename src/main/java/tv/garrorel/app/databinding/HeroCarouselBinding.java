/*
 * Wraps R.layout.hero_carousel, a LinearLayout holding a TabLayout and a ViewPager2. bind casts
 * the root into the container field, then looks up the tab strip and the pager by id. It returns
 * the binding when both are found and otherwise throws NullPointerException naming the missing id.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import tv.garrorel.app.R;

public final class HeroCarouselBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Refers to the same view as rootView; bind fills it by casting the root, not by a child search.
   */
  @NonNull public final LinearLayout dashHeroLlContainer;

  @NonNull public final TabLayout tabLayout;

  @NonNull public final ViewPager2 viewPager2;

  private HeroCarouselBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout dashHeroLlContainer,
      @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.dashHeroLlContainer = dashHeroLlContainer;
    this.tabLayout = tabLayout;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeroCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeroCarouselBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hero_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeroCarouselBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The cast comes before id is first assigned; this compiles because every break below
      // follows an assignment to id, so id is always definitely assigned at the throw.
      LinearLayout dashHeroLlContainer = (LinearLayout) rootView;

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      return new HeroCarouselBinding(
          (LinearLayout) rootView, dashHeroLlContainer, tabLayout, viewPager2);
    }
    // Names the first of tab_layout and view_pager2 that is absent, for example
    // "tv.garrorel.app:id/view_pager2" when only the pager is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
