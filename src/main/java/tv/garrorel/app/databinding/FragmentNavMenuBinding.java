/*
 * Binds the fragment_nav_menu layout: a Button, an ImageView, a plain View, an
 * AppCompatImageButton, a TextView and a RecyclerView. The root ConstraintLayout is exposed a
 * second time as openNavCL. inflate builds the view tree and hands it to bind. bind resolves each
 * child by id and fails with the name of the first absent one.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentNavMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final ImageView logo;

  /**
   * Alias of rootView. bind fills it from the cast root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout openNavCL;

  /**
   * Typed only as View, so the layout may use any view class for profile_focus.
   */
  @NonNull
  public final View profileFocus;

  @NonNull
  public final AppCompatImageButton profileIB;

  @NonNull
  public final TextView profileTV;

  @NonNull
  public final RecyclerView rvMenuItems;

  private FragmentNavMenuBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSubscribe,
      @NonNull ImageView logo, @NonNull ConstraintLayout openNavCL, @NonNull View profileFocus,
      @NonNull AppCompatImageButton profileIB, @NonNull TextView profileTV,
      @NonNull RecyclerView rvMenuItems) {
    this.rootView = rootView;
    this.btnSubscribe = btnSubscribe;
    this.logo = logo;
    this.openNavCL = openNavCL;
    this.profileFocus = profileFocus;
    this.profileIB = profileIB;
    this.profileTV = profileTV;
    this.rvMenuItems = rvMenuItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but not attached, so the returned view is the layout
    // root. Attaching happens below only when requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_nav_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order btn_subscribe, logo, profile_focus, profile_IB, profile_TV,
   * rv_menu_items. The first null aborts, so an earlier missing id hides any later ones.
   */
  @NonNull
  public static FragmentNavMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.btn_subscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // The root needs no search. The cast fails with ClassCastException if the layout root is not
      // a ConstraintLayout.
      ConstraintLayout openNavCL = (ConstraintLayout) rootView;

      id = R.id.profile_focus;
      View profileFocus = ViewBindings.findChildViewById(rootView, id);
      if (profileFocus == null) {
        break missingId;
      }

      id = R.id.profile_IB;
      AppCompatImageButton profileIB = ViewBindings.findChildViewById(rootView, id);
      if (profileIB == null) {
        break missingId;
      }

      id = R.id.profile_TV;
      TextView profileTV = ViewBindings.findChildViewById(rootView, id);
      if (profileTV == null) {
        break missingId;
      }

      id = R.id.rv_menu_items;
      RecyclerView rvMenuItems = ViewBindings.findChildViewById(rootView, id);
      if (rvMenuItems == null) {
        break missingId;
      }

      return new FragmentNavMenuBinding((ConstraintLayout) rootView, btnSubscribe, logo, openNavCL,
          profileFocus, profileIB, profileTV, rvMenuItems);
    }
    // id holds the last id tried, which is the missing one, because each break follows its own
    // assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
