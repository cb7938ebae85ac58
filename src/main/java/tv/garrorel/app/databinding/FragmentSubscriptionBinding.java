/*
 * Binds the subscription screen layout: it inflates R.layout.fragment_subscription or accepts an
 * inflated root, finds six required child views, and returns them with the root as one immutable
 * holder. Both inflate overloads funnel into bind, which throws a NullPointerException naming the
 * first absent id instead of returning a partial binding. The root is stored twice, as rootView
 * and as frameLayout4.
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

public final class FragmentSubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind fills this field by casting the root itself rather than by a child lookup, so it is
   * always the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout frameLayout4;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final RecyclerView rvSubscribeCards;

  /**
   * subsBtnMember and subsBtnSignIn are typed TextView, so the layout may use TextView or any
   * subclass of it, such as Button, under those ids.
   */
  @NonNull
  public final TextView subsBtnMember;

  @NonNull
  public final TextView subsBtnSignIn;

  @NonNull
  public final TextView subsText;

  @NonNull
  public final TextView subsText2;

  @NonNull
  public final TextView subsTitle;

  private FragmentSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout4, @NonNull ImageView imageView2,
      @NonNull RecyclerView rvSubscribeCards, @NonNull TextView subsBtnMember,
      @NonNull TextView subsBtnSignIn, @NonNull TextView subsText, @NonNull TextView subsText2,
      @NonNull TextView subsTitle) {
    this.rootView = rootView;
    this.frameLayout4 = frameLayout4;
    this.imageView2 = imageView2;
    this.rvSubscribeCards = rvSubscribeCards;
    this.subsBtnMember = subsBtnMember;
    this.subsBtnSignIn = subsBtnSignIn;
    this.subsText = subsText;
    this.subsText2 = subsText2;
    this.subsTitle = subsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root view comes back rather than parent; parent only shapes
    // the root's layout params, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with a
      // ClassCastException even when every child id exists.
      ConstraintLayout frameLayout4 = (ConstraintLayout) rootView;

      // The remaining ids are checked in the order below and the first null wins; for example, if
      // subs_text and subs_title are both absent, the message names subs_text.
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.rv_subscribe_cards;
      RecyclerView rvSubscribeCards = ViewBindings.findChildViewById(rootView, id);
      if (rvSubscribeCards == null) {
        break missingId;
      }

      id = R.id.subs_btn_member;
      TextView subsBtnMember = ViewBindings.findChildViewById(rootView, id);
      if (subsBtnMember == null) {
        break missingId;
      }

      id = R.id.subs_btn_sign_in;
      TextView subsBtnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (subsBtnSignIn == null) {
        break missingId;
      }

      id = R.id.subs_text;
      TextView subsText = ViewBindings.findChildViewById(rootView, id);
      if (subsText == null) {
        break missingId;
      }

      id = R.id.subs_text2;
      TextView subsText2 = ViewBindings.findChildViewById(rootView, id);
      if (subsText2 == null) {
        break missingId;
      }

      id = R.id.subs_title;
      TextView subsTitle = ViewBindings.findChildViewById(rootView, id);
      if (subsTitle == null) {
        break missingId;
      }

      return new FragmentSubscriptionBinding((ConstraintLayout) rootView, frameLayout4, imageView2,
          rvSubscribeCards, subsBtnMember, subsBtnSignIn, subsText, subsText2, subsTitle);
    }
    // getResourceName maps the kept id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
