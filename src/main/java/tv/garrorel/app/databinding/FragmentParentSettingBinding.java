/*
 * Binds the fragment_parent_setting layout: five TextViews plus the root ConstraintLayout, which
 * is also exposed as settingParentFrameLayout10. Either inflate method builds the tree and passes
 * it to bind. bind resolves the text views by id and fails with the name of the first one absent.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentParentSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingParentChangesTxt;

  /**
   * Same object as rootView. It is taken from the cast root, not found by id.
   */
  @NonNull
  public final ConstraintLayout settingParentFrameLayout10;

  @NonNull
  public final TextView settingParentText1;

  @NonNull
  public final TextView settingParentText2;

  @NonNull
  public final TextView settingParentTitle;

  @NonNull
  public final TextView settingParentTitle2;

  /**
   * Only bind calls this, once all five lookups have returned non-null views.
   */
  private FragmentParentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingParentChangesTxt,
      @NonNull ConstraintLayout settingParentFrameLayout10, @NonNull TextView settingParentText1,
      @NonNull TextView settingParentText2, @NonNull TextView settingParentTitle,
      @NonNull TextView settingParentTitle2) {
    this.rootView = rootView;
    this.settingParentChangesTxt = settingParentChangesTxt;
    this.settingParentFrameLayout10 = settingParentFrameLayout10;
    this.settingParentText1 = settingParentText1;
    this.settingParentText2 = settingParentText2;
    this.settingParentTitle = settingParentTitle;
    this.settingParentTitle2 = settingParentTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentParentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false applies the parent's layout params but returns the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_parent_setting, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves setting_parent_changes_txt, setting_parent_text1, setting_parent_text2,
   * setting_parent_title and setting_parent_title2 in that order, and stops at the first missing
   * one.
   */
  @NonNull
  public static FragmentParentSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.setting_parent_changes_txt;
      TextView settingParentChangesTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingParentChangesTxt == null) {
        break missingId;
      }

      // The root is cast rather than searched for. A non-ConstraintLayout root fails with
      // ClassCastException here, before the remaining lookups run.
      ConstraintLayout settingParentFrameLayout10 = (ConstraintLayout) rootView;

      id = R.id.setting_parent_text1;
      TextView settingParentText1 = ViewBindings.findChildViewById(rootView, id);
      if (settingParentText1 == null) {
        break missingId;
      }

      id = R.id.setting_parent_text2;
      TextView settingParentText2 = ViewBindings.findChildViewById(rootView, id);
      if (settingParentText2 == null) {
        break missingId;
      }

      id = R.id.setting_parent_title;
      TextView settingParentTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingParentTitle == null) {
        break missingId;
      }

      id = R.id.setting_parent_title2;
      TextView settingParentTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (settingParentTitle2 == null) {
        break missingId;
      }

      return new FragmentParentSettingBinding((ConstraintLayout) rootView, settingParentChangesTxt,
          settingParentFrameLayout10, settingParentText1, settingParentText2, settingParentTitle,
          settingParentTitle2);
    }
    // Example: if only setting_parent_title2 is missing, four lookups succeed and the fifth breaks
    // with id set to R.id.setting_parent_title2. getResourceName turns that into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
