/*
 * Binds a view tree whose root must be a ConstraintLayout to final references for that root and
 * twenty-eight child views: six images, twenty text views and two plain views. inflate builds the
 * tree and passes its root to bind. bind casts the root, then resolves each child by id in a fixed
 * order, and either returns a fully populated instance or throws at the first id it cannot find.
 * The private constructor only stores what bind found, so every public field is non-null once an
 * instance exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentQRBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind also stores the same object in frameLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind fills it by casting the root view, so it and getRoot refer to one
   * view.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final ImageView imageBg2Qr;

  @NonNull
  public final ImageView imageBg3Qr;

  @NonNull
  public final ImageView imageBg4Qr;

  @NonNull
  public final ImageView imageBgQr;

  @NonNull
  public final ImageView imageQr;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView text2Qr;

  @NonNull
  public final TextView textCodeLgQr;

  @NonNull
  public final TextView textCodeSmQr;

  @NonNull
  public final TextView textCodeSnInfo;

  @NonNull
  public final TextView textCodeStep1;

  @NonNull
  public final TextView textCodeStep2;

  @NonNull
  public final TextView textCodeStep3;

  @NonNull
  public final TextView textLinkQr;

  @NonNull
  public final TextView textOrQr;

  @NonNull
  public final TextView textScanStep1;

  @NonNull
  public final TextView textScanStep2;

  @NonNull
  public final TextView textScanStep2Text;

  @NonNull
  public final TextView textScanStep3;

  @NonNull
  public final TextView textScanStep3Text;

  @NonNull
  public final TextView textScanTextStep1;

  @NonNull
  public final TextView textStep2Text;

  @NonNull
  public final TextView textStep3Text;

  @NonNull
  public final TextView title2Qr;

  @NonNull
  public final TextView title3Qr;

  @NonNull
  public final TextView titleQr;

  @NonNull
  public final View viewDownQr;

  @NonNull
  public final View viewUpQr;

  /**
   * Private, so only bind creates instances, and only after all twenty-eight lookups succeed. Most
   * parameters share the type TextView, so the argument order in the call at the end of bind must
   * match this list exactly; a swap compiles and silently points a field at the wrong view.
   */
  private FragmentQRBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout frameLayout, @NonNull ImageView imageBg2Qr,
      @NonNull ImageView imageBg3Qr, @NonNull ImageView imageBg4Qr, @NonNull ImageView imageBgQr,
      @NonNull ImageView imageQr, @NonNull ImageView imageView2, @NonNull TextView text2Qr,
      @NonNull TextView textCodeLgQr, @NonNull TextView textCodeSmQr,
      @NonNull TextView textCodeSnInfo, @NonNull TextView textCodeStep1,
      @NonNull TextView textCodeStep2, @NonNull TextView textCodeStep3, @NonNull TextView textLinkQr,
      @NonNull TextView textOrQr, @NonNull TextView textScanStep1, @NonNull TextView textScanStep2,
      @NonNull TextView textScanStep2Text, @NonNull TextView textScanStep3,
      @NonNull TextView textScanStep3Text, @NonNull TextView textScanTextStep1,
      @NonNull TextView textStep2Text, @NonNull TextView textStep3Text, @NonNull TextView title2Qr,
      @NonNull TextView title3Qr, @NonNull TextView titleQr, @NonNull View viewDownQr,
      @NonNull View viewUpQr) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.imageBg2Qr = imageBg2Qr;
    this.imageBg3Qr = imageBg3Qr;
    this.imageBg4Qr = imageBg4Qr;
    this.imageBgQr = imageBgQr;
    this.imageQr = imageQr;
    this.imageView2 = imageView2;
    this.text2Qr = text2Qr;
    this.textCodeLgQr = textCodeLgQr;
    this.textCodeSmQr = textCodeSmQr;
    this.textCodeSnInfo = textCodeSnInfo;
    this.textCodeStep1 = textCodeStep1;
    this.textCodeStep2 = textCodeStep2;
    this.textCodeStep3 = textCodeStep3;
    this.textLinkQr = textLinkQr;
    this.textOrQr = textOrQr;
    this.textScanStep1 = textScanStep1;
    this.textScanStep2 = textScanStep2;
    this.textScanStep2Text = textScanStep2Text;
    this.textScanStep3 = textScanStep3;
    this.textScanStep3Text = textScanStep3Text;
    this.textScanTextStep1 = textScanTextStep1;
    this.textStep2Text = textStep2Text;
    this.textStep3Text = textStep3Text;
    this.title2Qr = title2Qr;
    this.title3Qr = title3Qr;
    this.titleQr = titleQr;
    this.viewDownQr = viewDownQr;
    this.viewUpQr = viewUpQr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQRBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent-derived layout params, and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQRBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind receives this layout's root rather than the
    // parent; attaching, when asked, is done separately below.
    View root = inflater.inflate(R.layout.fragment_q_r, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQRBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails here with
      // ClassCastException rather than with a missing-view message.
      ConstraintLayout frameLayout = (ConstraintLayout) rootView;

      // Each step writes its id into id before searching, so a break leaves id holding the first
      // id that was not found; later ids are not checked.
      id = R.id.image_bg2_qr;
      ImageView imageBg2Qr = ViewBindings.findChildViewById(rootView, id);
      if (imageBg2Qr == null) {
        break missingId;
      }

      id = R.id.image_bg3_qr;
      ImageView imageBg3Qr = ViewBindings.findChildViewById(rootView, id);
      if (imageBg3Qr == null) {
        break missingId;
      }

      id = R.id.image_bg4_qr;
      ImageView imageBg4Qr = ViewBindings.findChildViewById(rootView, id);
      if (imageBg4Qr == null) {
        break missingId;
      }

      id = R.id.image_bg_qr;
      ImageView imageBgQr = ViewBindings.findChildViewById(rootView, id);
      if (imageBgQr == null) {
        break missingId;
      }

      id = R.id.image_qr;
      ImageView imageQr = ViewBindings.findChildViewById(rootView, id);
      if (imageQr == null) {
        break missingId;
      }

      // Lookups are scoped to this rootView, so an id name that other layouts also use still
      // resolves to the view inside this tree.
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.text2_qr;
      TextView text2Qr = ViewBindings.findChildViewById(rootView, id);
      if (text2Qr == null) {
        break missingId;
      }

      id = R.id.text_code_lg_qr;
      TextView textCodeLgQr = ViewBindings.findChildViewById(rootView, id);
      if (textCodeLgQr == null) {
        break missingId;
      }

      id = R.id.text_code_sm_qr;
      TextView textCodeSmQr = ViewBindings.findChildViewById(rootView, id);
      if (textCodeSmQr == null) {
        break missingId;
      }

      id = R.id.text_code_sn_info;
      TextView textCodeSnInfo = ViewBindings.findChildViewById(rootView, id);
      if (textCodeSnInfo == null) {
        break missingId;
      }

      id = R.id.text_code_step1;
      TextView textCodeStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textCodeStep1 == null) {
        break missingId;
      }

      id = R.id.text_code_step2;
      TextView textCodeStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textCodeStep2 == null) {
        break missingId;
      }

      id = R.id.text_code_step3;
      TextView textCodeStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textCodeStep3 == null) {
        break missingId;
      }

      id = R.id.text_link_qr;
      TextView textLinkQr = ViewBindings.findChildViewById(rootView, id);
      if (textLinkQr == null) {
        break missingId;
      }

      id = R.id.text_or_qr;
      TextView textOrQr = ViewBindings.findChildViewById(rootView, id);
      if (textOrQr == null) {
        break missingId;
      }

      id = R.id.text_scan_step1;
      TextView textScanStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textScanStep1 == null) {
        break missingId;
      }

      id = R.id.text_scan_step2;
      TextView textScanStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textScanStep2 == null) {
        break missingId;
      }

      id = R.id.text_scan_step2_text;
      TextView textScanStep2Text = ViewBindings.findChildViewById(rootView, id);
      if (textScanStep2Text == null) {
        break missingId;
      }

      id = R.id.text_scan_step3;
      TextView textScanStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textScanStep3 == null) {
        break missingId;
      }

      id = R.id.text_scan_step3_text;
      TextView textScanStep3Text = ViewBindings.findChildViewById(rootView, id);
      if (textScanStep3Text == null) {
        break missingId;
      }

      id = R.id.text_scan_text_step1;
      TextView textScanTextStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textScanTextStep1 == null) {
        break missingId;
      }

      id = R.id.text_step2_text;
      TextView textStep2Text = ViewBindings.findChildViewById(rootView, id);
      if (textStep2Text == null) {
        break missingId;
      }

      id = R.id.text_step3_text;
      TextView textStep3Text = ViewBindings.findChildViewById(rootView, id);
      if (textStep3Text == null) {
        break missingId;
      }

      id = R.id.title2_qr;
      TextView title2Qr = ViewBindings.findChildViewById(rootView, id);
      if (title2Qr == null) {
        break missingId;
      }

      id = R.id.title3_qr;
      TextView title3Qr = ViewBindings.findChildViewById(rootView, id);
      if (title3Qr == null) {
        break missingId;
      }

      id = R.id.title_qr;
      TextView titleQr = ViewBindings.findChildViewById(rootView, id);
      if (titleQr == null) {
        break missingId;
      }

      // The two plain View children are checked last; a layout missing only one of them still
      // fails, since every lookup here is required.
      id = R.id.view_down_qr;
      View viewDownQr = ViewBindings.findChildViewById(rootView, id);
      if (viewDownQr == null) {
        break missingId;
      }

      id = R.id.view_up_qr;
      View viewUpQr = ViewBindings.findChildViewById(rootView, id);
      if (viewUpQr == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object already stored as frameLayout.
      return new FragmentQRBinding((ConstraintLayout) rootView, frameLayout, imageBg2Qr,
          imageBg3Qr, imageBg4Qr, imageBgQr, imageQr, imageView2, text2Qr, textCodeLgQr,
          textCodeSmQr, textCodeSnInfo, textCodeStep1, textCodeStep2, textCodeStep3, textLinkQr,
          textOrQr, textScanStep1, textScanStep2, textScanStep2Text, textScanStep3,
          textScanStep3Text, textScanTextStep1, textStep2Text, textStep3Text, title2Qr, title3Qr,
          titleQr, viewDownQr, viewUpQr);
    }
    // Only the first missing id is reported: if image_bg2_qr and title_qr were both absent, the
    // break happens at image_bg2_qr, so the message names that id alone and title_qr is never
    // searched for.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying the resource name, so a layout without one of these
    // ids fails when bound, not later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
