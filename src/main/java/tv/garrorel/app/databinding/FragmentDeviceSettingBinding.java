/*
 * Inflates or wraps the device settings layout and exposes its root plus six text views as typed
 * fields. The inflate overloads route into bind, which reuses the root as
 * settingDeviceFrameLayout9. bind looks up every text view by id and builds the binding only when
 * all are found; otherwise it throws for the first id missing. Instances come only from bind, as
 * the constructor is private.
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

public final class FragmentDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingDeviceChangesTxt;

  /**
   * Same reference as the root returned by getRoot, because bind uses the root itself rather than
   * a child lookup.
   */
  @NonNull
  public final ConstraintLayout settingDeviceFrameLayout9;

  @NonNull
  public final TextView settingDeviceText1;

  @NonNull
  public final TextView settingDeviceText2;

  @NonNull
  public final TextView settingDeviceText3;

  @NonNull
  public final TextView settingDeviceTitle;

  @NonNull
  public final TextView settingDeviceTitle2;

  /**
   * Stores references only; all null checks happen in bind before this is called.
   */
  private FragmentDeviceSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingDeviceChangesTxt,
      @NonNull ConstraintLayout settingDeviceFrameLayout9, @NonNull TextView settingDeviceText1,
      @NonNull TextView settingDeviceText2, @NonNull TextView settingDeviceText3,
      @NonNull TextView settingDeviceTitle, @NonNull TextView settingDeviceTitle2) {
    this.rootView = rootView;
    this.settingDeviceChangesTxt = settingDeviceChangesTxt;
    this.settingDeviceFrameLayout9 = settingDeviceFrameLayout9;
    this.settingDeviceText1 = settingDeviceText1;
    this.settingDeviceText2 = settingDeviceText2;
    this.settingDeviceText3 = settingDeviceText3;
    this.settingDeviceTitle = settingDeviceTitle;
    this.settingDeviceTitle2 = settingDeviceTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root has no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed to false, so inflation never attaches; the manual addView below
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in field order except for the root; a break from any of them leaves id set to the
    // failed lookup for the message below.
    missingId: {
      id = R.id.setting_device_changes_txt;
      TextView settingDeviceChangesTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceChangesTxt == null) {
        break missingId;
      }

      // Taken straight from the root by cast; a root of another type throws ClassCastException
      // here, before the remaining text views are checked.
      ConstraintLayout settingDeviceFrameLayout9 = (ConstraintLayout) rootView;

      id = R.id.setting_device_text1;
      TextView settingDeviceText1 = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceText1 == null) {
        break missingId;
      }

      id = R.id.setting_device_text2;
      TextView settingDeviceText2 = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceText2 == null) {
        break missingId;
      }

      id = R.id.setting_device_text3;
      TextView settingDeviceText3 = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceText3 == null) {
        break missingId;
      }

      id = R.id.setting_device_title;
      TextView settingDeviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceTitle == null) {
        break missingId;
      }

      // Last required lookup; passing it means all six text views exist, e.g. a layout lacking
      // only setting_device_title2 still fails here.
      id = R.id.setting_device_title2;
      TextView settingDeviceTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (settingDeviceTitle2 == null) {
        break missingId;
      }

      // Both the private root and settingDeviceFrameLayout9 receive the same ConstraintLayout.
      return new FragmentDeviceSettingBinding((ConstraintLayout) rootView, settingDeviceChangesTxt,
          settingDeviceFrameLayout9, settingDeviceText1, settingDeviceText2, settingDeviceText3,
          settingDeviceTitle, settingDeviceTitle2);
    }
    // getResourceName maps the remembered id to its package:type/entry name so the thrown message
    // names the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
