/*
 * Holds typed references to the views of the fragment_edit_user layout so callers avoid repeated
 * id lookups. Either inflate overload creates the layout and hands its root to bind. bind looks up
 * each required child by id, stops at the first one it cannot find and reports that id in a
 * NullPointerException. Only bind calls the private constructor, so every field of a returned
 * instance refers to a view that was present. The keyboard field is itself a nested binding built
 * from an included view.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentEditUserBinding implements ViewBinding {
  /**
   * Same object as settingEditFrameLayout9, since bind passes the cast root for both; getRoot
   * returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideline2;

  /**
   * Nested binding built in bind from the view with id keyboard; the field holds that binding, not
   * the raw view.
   */
  @NonNull
  public final LayoutKeyboardBinding keyboard;

  @NonNull
  public final TextView profileError;

  @NonNull
  public final TextView settingEditContent;

  @NonNull
  public final Button settingEditContentBtn;

  @NonNull
  public final TextView settingEditContentTxt;

  @NonNull
  public final TextView settingEditDisplay;

  @NonNull
  public final Button settingEditDisplayBtn;

  @NonNull
  public final TextView settingEditDisplayTxt;

  @NonNull
  public final ConstraintLayout settingEditFrameLayout9;

  @NonNull
  public final TextView settingEditNameTxt;

  @NonNull
  public final Button settingEditSaveBtn;

  @NonNull
  public final TextView settingEditTitle;

  @NonNull
  public final TextView settingEditTitle2;

  @NonNull
  public final View subscriptionDisplayLine;

  @NonNull
  public final View subscriptionLine;

  /**
   * Private so instances come only from bind, after every lookup has succeeded; it only stores
   * what it is given.
   */
  private FragmentEditUserBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline2,
      @NonNull LayoutKeyboardBinding keyboard, @NonNull TextView profileError,
      @NonNull TextView settingEditContent, @NonNull Button settingEditContentBtn,
      @NonNull TextView settingEditContentTxt, @NonNull TextView settingEditDisplay,
      @NonNull Button settingEditDisplayBtn, @NonNull TextView settingEditDisplayTxt,
      @NonNull ConstraintLayout settingEditFrameLayout9, @NonNull TextView settingEditNameTxt,
      @NonNull Button settingEditSaveBtn, @NonNull TextView settingEditTitle,
      @NonNull TextView settingEditTitle2, @NonNull View subscriptionDisplayLine,
      @NonNull View subscriptionLine) {
    this.rootView = rootView;
    this.guideline2 = guideline2;
    this.keyboard = keyboard;
    this.profileError = profileError;
    this.settingEditContent = settingEditContent;
    this.settingEditContentBtn = settingEditContentBtn;
    this.settingEditContentTxt = settingEditContentTxt;
    this.settingEditDisplay = settingEditDisplay;
    this.settingEditDisplayBtn = settingEditDisplayBtn;
    this.settingEditDisplayTxt = settingEditDisplayTxt;
    this.settingEditFrameLayout9 = settingEditFrameLayout9;
    this.settingEditNameTxt = settingEditNameTxt;
    this.settingEditSaveBtn = settingEditSaveBtn;
    this.settingEditTitle = settingEditTitle;
    this.settingEditTitle2 = settingEditTitle2;
    this.subscriptionDisplayLine = subscriptionDisplayLine;
    this.subscriptionLine = subscriptionLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates without a parent, so no container supplies layout params and nothing is
   * attached.
   */
  @NonNull
  public static FragmentEditUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true, so the parent only
    // supplies layout params here and the explicit addView below does the attaching. When
    // attachToParent is true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_edit_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a view is missing the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static FragmentEditUserBinding bind(@NonNull View rootView) {
    // Each step writes the id it is about to look up into id before searching, so when a break
    // leaves the labeled block id still names the view that failed; e.g. if profile_error is
    // absent, guideline2 and keyboard pass and id holds R.id.profile_error.
    int id;
    missingId: {
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.keyboard;
      View keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }
      // The included layout is bound right after its view is found, and this nested binding is
      // what the keyboard field receives.
      LayoutKeyboardBinding binding_keyboard = LayoutKeyboardBinding.bind(keyboard);

      id = R.id.profile_error;
      TextView profileError = ViewBindings.findChildViewById(rootView, id);
      if (profileError == null) {
        break missingId;
      }

      id = R.id.setting_edit_content;
      TextView settingEditContent = ViewBindings.findChildViewById(rootView, id);
      if (settingEditContent == null) {
        break missingId;
      }

      id = R.id.setting_edit_content_btn;
      Button settingEditContentBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingEditContentBtn == null) {
        break missingId;
      }

      id = R.id.setting_edit_content_txt;
      TextView settingEditContentTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingEditContentTxt == null) {
        break missingId;
      }

      id = R.id.setting_edit_display;
      TextView settingEditDisplay = ViewBindings.findChildViewById(rootView, id);
      if (settingEditDisplay == null) {
        break missingId;
      }

      id = R.id.setting_edit_display_btn;
      Button settingEditDisplayBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingEditDisplayBtn == null) {
        break missingId;
      }

      id = R.id.setting_edit_display_txt;
      TextView settingEditDisplayTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingEditDisplayTxt == null) {
        break missingId;
      }

      // No lookup here: the frame field is the root itself cast to ConstraintLayout, so a root of
      // another type ends in ClassCastException rather than the missing-id error.
      ConstraintLayout settingEditFrameLayout9 = (ConstraintLayout) rootView;

      id = R.id.setting_edit_name_txt;
      TextView settingEditNameTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingEditNameTxt == null) {
        break missingId;
      }

      id = R.id.setting_edit_save_btn;
      Button settingEditSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingEditSaveBtn == null) {
        break missingId;
      }

      id = R.id.setting_edit_title;
      TextView settingEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingEditTitle == null) {
        break missingId;
      }

      id = R.id.setting_edit_title2;
      TextView settingEditTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (settingEditTitle2 == null) {
        break missingId;
      }

      id = R.id.subscription_display_line;
      View subscriptionDisplayLine = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDisplayLine == null) {
        break missingId;
      }

      id = R.id.subscription_line;
      View subscriptionLine = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLine == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so none of the constructor arguments is
      // null.
      return new FragmentEditUserBinding((ConstraintLayout) rootView, guideline2, binding_keyboard,
          profileError, settingEditContent, settingEditContentBtn, settingEditContentTxt,
          settingEditDisplay, settingEditDisplayBtn, settingEditDisplayTxt,
          settingEditFrameLayout9, settingEditNameTxt, settingEditSaveBtn, settingEditTitle,
          settingEditTitle2, subscriptionDisplayLine, subscriptionLine);
    }
    // Only reached through a break; getResourceName turns the numeric id into its resource name
    // for the message, and the lookup order above decides which view is reported when several are
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
