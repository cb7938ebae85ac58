/*
 * Binds the player subtitle settings layout, with a ConstraintLayout root, to twenty typed child
 * views. These are four subBtn buttons, each paired by number with an image, five subStyleBtn
 * buttons, each paired with a Checked image, and two subTitle texts. inflate builds
 * R.layout.player_subtitle_setting, optionally adds it to a parent and calls bind. bind resolves
 * the twenty ids in a fixed order. It then either builds the holder through the private
 * constructor or throws naming the first id missing. Callers reach the views only through the
 * fields and getRoot.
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

/**
 * bind is the only way to get an instance, so all twenty fields are non-null and final once it
 * returns.
 */
public final class PlayerSubtitleSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * subBtn1 to subBtn4 each go with the subBtnNImage field of the same number. bind looks up each
   * button just before its image.
   */
  @NonNull
  public final Button subBtn1;

  @NonNull
  public final ImageView subBtn1Image;

  @NonNull
  public final Button subBtn2;

  @NonNull
  public final ImageView subBtn2Image;

  @NonNull
  public final Button subBtn3;

  @NonNull
  public final ImageView subBtn3Image;

  @NonNull
  public final Button subBtn4;

  @NonNull
  public final ImageView subBtn4Image;

  /**
   * subStyleBtn1 to subStyleBtn5 each go with the subStyleBtnNChecked image of the same number.
   */
  @NonNull
  public final Button subStyleBtn1;

  @NonNull
  public final ImageView subStyleBtn1Checked;

  @NonNull
  public final Button subStyleBtn2;

  @NonNull
  public final ImageView subStyleBtn2Checked;

  @NonNull
  public final Button subStyleBtn3;

  @NonNull
  public final ImageView subStyleBtn3Checked;

  @NonNull
  public final Button subStyleBtn4;

  @NonNull
  public final ImageView subStyleBtn4Checked;

  @NonNull
  public final Button subStyleBtn5;

  @NonNull
  public final ImageView subStyleBtn5Checked;

  /**
   * The two title TextViews are tied to neither button group by this code. bind looks them up
   * last.
   */
  @NonNull
  public final TextView subTitle1;

  @NonNull
  public final TextView subTitle2;

  /**
   * Most parameters share the types Button or ImageView, so two swapped arguments in bind would
   * still compile and put views in the wrong fields. The argument order there must follow this
   * list.
   */
  private PlayerSubtitleSettingBinding(@NonNull ConstraintLayout rootView, @NonNull Button subBtn1,
      @NonNull ImageView subBtn1Image, @NonNull Button subBtn2, @NonNull ImageView subBtn2Image,
      @NonNull Button subBtn3, @NonNull ImageView subBtn3Image, @NonNull Button subBtn4,
      @NonNull ImageView subBtn4Image, @NonNull Button subStyleBtn1,
      @NonNull ImageView subStyleBtn1Checked, @NonNull Button subStyleBtn2,
      @NonNull ImageView subStyleBtn2Checked, @NonNull Button subStyleBtn3,
      @NonNull ImageView subStyleBtn3Checked, @NonNull Button subStyleBtn4,
      @NonNull ImageView subStyleBtn4Checked, @NonNull Button subStyleBtn5,
      @NonNull ImageView subStyleBtn5Checked, @NonNull TextView subTitle1,
      @NonNull TextView subTitle2) {
    this.rootView = rootView;
    this.subBtn1 = subBtn1;
    this.subBtn1Image = subBtn1Image;
    this.subBtn2 = subBtn2;
    this.subBtn2Image = subBtn2Image;
    this.subBtn3 = subBtn3;
    this.subBtn3Image = subBtn3Image;
    this.subBtn4 = subBtn4;
    this.subBtn4Image = subBtn4Image;
    this.subStyleBtn1 = subStyleBtn1;
    this.subStyleBtn1Checked = subStyleBtn1Checked;
    this.subStyleBtn2 = subStyleBtn2;
    this.subStyleBtn2Checked = subStyleBtn2Checked;
    this.subStyleBtn3 = subStyleBtn3;
    this.subStyleBtn3Checked = subStyleBtn3Checked;
    this.subStyleBtn4 = subStyleBtn4;
    this.subStyleBtn4Checked = subStyleBtn4Checked;
    this.subStyleBtn5 = subStyleBtn5;
    this.subStyleBtn5Checked = subStyleBtn5Checked;
    this.subTitle1 = subTitle1;
    this.subTitle2 = subTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerSubtitleSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerSubtitleSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The real add happens below when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.player_subtitle_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerSubtitleSettingBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // There are twenty lookups, from sub_btn1 through sub_title2. For example, a layout missing
    // both sub_btn3_image and sub_style_btn2 reports only sub_btn3_image, since it comes earlier.
    missingId: {
      id = R.id.sub_btn1;
      Button subBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (subBtn1 == null) {
        break missingId;
      }

      id = R.id.sub_btn1_image;
      ImageView subBtn1Image = ViewBindings.findChildViewById(rootView, id);
      if (subBtn1Image == null) {
        break missingId;
      }

      id = R.id.sub_btn2;
      Button subBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (subBtn2 == null) {
        break missingId;
      }

      id = R.id.sub_btn2_image;
      ImageView subBtn2Image = ViewBindings.findChildViewById(rootView, id);
      if (subBtn2Image == null) {
        break missingId;
      }

      id = R.id.sub_btn3;
      Button subBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (subBtn3 == null) {
        break missingId;
      }

      id = R.id.sub_btn3_image;
      ImageView subBtn3Image = ViewBindings.findChildViewById(rootView, id);
      if (subBtn3Image == null) {
        break missingId;
      }

      id = R.id.sub_btn4;
      Button subBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (subBtn4 == null) {
        break missingId;
      }

      id = R.id.sub_btn4_image;
      ImageView subBtn4Image = ViewBindings.findChildViewById(rootView, id);
      if (subBtn4Image == null) {
        break missingId;
      }

      // Reaching the style group means all four subBtn pairs were found.
      id = R.id.sub_style_btn1;
      Button subStyleBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn1 == null) {
        break missingId;
      }

      id = R.id.sub_style_btn1_checked;
      ImageView subStyleBtn1Checked = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn1Checked == null) {
        break missingId;
      }

      id = R.id.sub_style_btn2;
      Button subStyleBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn2 == null) {
        break missingId;
      }

      id = R.id.sub_style_btn2_checked;
      ImageView subStyleBtn2Checked = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn2Checked == null) {
        break missingId;
      }

      id = R.id.sub_style_btn3;
      Button subStyleBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn3 == null) {
        break missingId;
      }

      id = R.id.sub_style_btn3_checked;
      ImageView subStyleBtn3Checked = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn3Checked == null) {
        break missingId;
      }

      id = R.id.sub_style_btn4;
      Button subStyleBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn4 == null) {
        break missingId;
      }

      id = R.id.sub_style_btn4_checked;
      ImageView subStyleBtn4Checked = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn4Checked == null) {
        break missingId;
      }

      id = R.id.sub_style_btn5;
      Button subStyleBtn5 = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn5 == null) {
        break missingId;
      }

      id = R.id.sub_style_btn5_checked;
      ImageView subStyleBtn5Checked = ViewBindings.findChildViewById(rootView, id);
      if (subStyleBtn5Checked == null) {
        break missingId;
      }

      // The titles are checked only after all nine button and image pairs have been found.
      id = R.id.sub_title1;
      TextView subTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (subTitle1 == null) {
        break missingId;
      }

      id = R.id.sub_title2;
      TextView subTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitle2 == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException
      // instead of the missing-view error.
      return new PlayerSubtitleSettingBinding((ConstraintLayout) rootView, subBtn1, subBtn1Image,
          subBtn2, subBtn2Image, subBtn3, subBtn3Image, subBtn4, subBtn4Image, subStyleBtn1,
          subStyleBtn1Checked, subStyleBtn2, subStyleBtn2Checked, subStyleBtn3, subStyleBtn3Checked,
          subStyleBtn4, subStyleBtn4Checked, subStyleBtn5, subStyleBtn5Checked, subTitle1,
          subTitle2);
    }
    // The thrown NullPointerException names the full resource entry for id, so a caller or a crash
    // log can tell which of the twenty views was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
