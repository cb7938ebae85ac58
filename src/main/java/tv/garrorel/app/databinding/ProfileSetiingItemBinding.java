/*
 * Binds the profile_setiing_item layout to nine typed view fields plus its root. inflate loads the
 * layout and calls bind, which finds eight children by ID in a fixed order and takes
 * profileContainer from the root view itself. bind then passes everything to the private
 * constructor. A missing ID stops the lookups and produces a NullPointerException naming it, so a
 * built binding has every field non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class ProfileSetiingItemBinding implements ViewBinding {
  /**
   * The layout root, which is the same object that profileContainer holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final TextView contentTxt;

  @NonNull
  public final TextView displayTitle;

  @NonNull
  public final TextView displayTxt;

  @NonNull
  public final Button manageBtn;

  @NonNull
  public final ConstraintLayout profileContainer;

  @NonNull
  public final ImageView profileImg;

  @NonNull
  public final TextView profileName;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View subscriptionLine;

  private ProfileSetiingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentTitle, @NonNull TextView contentTxt,
      @NonNull TextView displayTitle, @NonNull TextView displayTxt, @NonNull Button manageBtn,
      @NonNull ConstraintLayout profileContainer, @NonNull ImageView profileImg,
      @NonNull TextView profileName, @NonNull View subscriptionLine) {
    this.rootView = rootView;
    this.contentTitle = contentTitle;
    this.contentTxt = contentTxt;
    this.displayTitle = displayTitle;
    this.displayTxt = displayTxt;
    this.manageBtn = manageBtn;
    this.profileContainer = profileContainer;
    this.profileImg = profileImg;
    this.profileName = profileName;
    this.subscriptionLine = subscriptionLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileSetiingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileSetiingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root that bind needs;
    // attaching would return the parent instead.
    View root = inflater.inflate(R.layout.profile_setiing_item, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileSetiingItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its ID in id. A break therefore leaves id naming the first view
    // that was not found, and the code after this block reports it.
    missingId: {
      id = R.id.content_title;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.content_txt;
      TextView contentTxt = ViewBindings.findChildViewById(rootView, id);
      if (contentTxt == null) {
        break missingId;
      }

      id = R.id.display_title;
      TextView displayTitle = ViewBindings.findChildViewById(rootView, id);
      if (displayTitle == null) {
        break missingId;
      }

      id = R.id.display_txt;
      TextView displayTxt = ViewBindings.findChildViewById(rootView, id);
      if (displayTxt == null) {
        break missingId;
      }

      id = R.id.manage_btn;
      Button manageBtn = ViewBindings.findChildViewById(rootView, id);
      if (manageBtn == null) {
        break missingId;
      }

      // The container is the root itself, which findChildViewById would not find because it
      // searches only below the root. This cast sets no id, so a failure in a later lookup still
      // reports the correct ID. A non-ConstraintLayout root throws ClassCastException here
      // instead.
      ConstraintLayout profileContainer = (ConstraintLayout) rootView;

      id = R.id.profile_img;
      ImageView profileImg = ViewBindings.findChildViewById(rootView, id);
      if (profileImg == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.subscription_line;
      View subscriptionLine = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLine == null) {
        break missingId;
      }

      return new ProfileSetiingItemBinding((ConstraintLayout) rootView, contentTitle, contentTxt,
          displayTitle, displayTxt, manageBtn, profileContainer, profileImg, profileName,
          subscriptionLine);
    }
    // For example, if the first five views are found but profile_img is missing, id holds
    // R.id.profile_img and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
