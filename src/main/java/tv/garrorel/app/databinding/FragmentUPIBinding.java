/*
 * Gives typed access to the views of the fragment_u_p_i layout, a ConstraintLayout root holding
 * image, text and button children. Both inflate overloads end in bind. bind looks up each child by
 * id and passes the results to the private constructor, so an instance exists only when every
 * required view was found. The fields are final and set once, and the binding holds no other
 * state. Callers use getRoot as the view to show and the public fields to set text, images and
 * click handlers.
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

public final class FragmentUPIBinding implements ViewBinding {
  /**
   * Private root that getRoot exposes. bind passes the same object as upiContainer, so the two
   * always refer to one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ahaLogo;

  @NonNull
  public final ImageView backBtnUpi;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final TextView qrCodeRefreshMessage;

  @NonNull
  public final TextView qrCodeRefreshTimer;

  @NonNull
  public final Button sendPaymentLinkBtnUpi;

  @NonNull
  public final TextView text2Upi;

  @NonNull
  public final TextView textOrUpi;

  @NonNull
  public final TextView textUpi;

  @NonNull
  public final TextView title2Upi;

  @NonNull
  public final TextView titleUpi;

  /**
   * Not found by id: bind fills it by casting the root view itself.
   */
  @NonNull
  public final ConstraintLayout upiContainer;

  @NonNull
  public final ImageView upiImageQr;

  @NonNull
  public final View viewDownUpi;

  @NonNull
  public final View viewUpUpi;

  /**
   * Private, so bind is the only way to build an instance, and it gets here only after all 17
   * lookups returned non-null views.
   */
  private FragmentUPIBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ahaLogo,
      @NonNull ImageView backBtnUpi, @NonNull ImageView imageView6, @NonNull ImageView imageView7,
      @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull TextView qrCodeRefreshMessage, @NonNull TextView qrCodeRefreshTimer,
      @NonNull Button sendPaymentLinkBtnUpi, @NonNull TextView text2Upi,
      @NonNull TextView textOrUpi, @NonNull TextView textUpi, @NonNull TextView title2Upi,
      @NonNull TextView titleUpi, @NonNull ConstraintLayout upiContainer,
      @NonNull ImageView upiImageQr, @NonNull View viewDownUpi, @NonNull View viewUpUpi) {
    this.rootView = rootView;
    this.ahaLogo = ahaLogo;
    this.backBtnUpi = backBtnUpi;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.qrCodeRefreshMessage = qrCodeRefreshMessage;
    this.qrCodeRefreshTimer = qrCodeRefreshTimer;
    this.sendPaymentLinkBtnUpi = sendPaymentLinkBtnUpi;
    this.text2Upi = text2Upi;
    this.textOrUpi = textOrUpi;
    this.textUpi = textUpi;
    this.title2Upi = title2Upi;
    this.titleUpi = titleUpi;
    this.upiContainer = upiContainer;
    this.upiImageQr = upiImageQr;
    this.viewDownUpi = viewDownUpi;
    this.viewUpUpi = viewUpUpi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root's layout parameters are not generated
   * against any container.
   */
  @NonNull
  public static FragmentUPIBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the inflater returns the layout root rather than
   * parent, and bind receives the layout's own root. parent is still passed so that its layout
   * parameters are generated for the root. attachToParent true needs a non-null parent, because
   * otherwise addView is called on null and throws NullPointerException.
   */
  @NonNull
  public static FragmentUPIBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_u_p_i, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming only the first missing id in the order below, e.g. "Missing
   * required view with ID: tv.garrorel.app:id/aha_logo". Later missing views are not reported.
   * A view with the right id but the wrong type throws ClassCastException at its assignment
   * instead.
   */
  @NonNull
  public static FragmentUPIBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.aha_logo;
      ImageView ahaLogo = ViewBindings.findChildViewById(rootView, id);
      if (ahaLogo == null) {
        break missingId;
      }

      id = R.id.back_btn_upi;
      ImageView backBtnUpi = ViewBindings.findChildViewById(rootView, id);
      if (backBtnUpi == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.qr_code_refresh_message;
      TextView qrCodeRefreshMessage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeRefreshMessage == null) {
        break missingId;
      }

      id = R.id.qr_code_refresh_timer;
      TextView qrCodeRefreshTimer = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeRefreshTimer == null) {
        break missingId;
      }

      // The layout of FragmentUPIMobileBinding uses the same id name for its own button. Each
      // binding searches only under its own root.
      id = R.id.send_payment_link_btn_upi;
      Button sendPaymentLinkBtnUpi = ViewBindings.findChildViewById(rootView, id);
      if (sendPaymentLinkBtnUpi == null) {
        break missingId;
      }

      id = R.id.text2_upi;
      TextView text2Upi = ViewBindings.findChildViewById(rootView, id);
      if (text2Upi == null) {
        break missingId;
      }

      id = R.id.text_or_upi;
      TextView textOrUpi = ViewBindings.findChildViewById(rootView, id);
      if (textOrUpi == null) {
        break missingId;
      }

      id = R.id.text_upi;
      TextView textUpi = ViewBindings.findChildViewById(rootView, id);
      if (textUpi == null) {
        break missingId;
      }

      id = R.id.title2_upi;
      TextView title2Upi = ViewBindings.findChildViewById(rootView, id);
      if (title2Upi == null) {
        break missingId;
      }

      id = R.id.title_upi;
      TextView titleUpi = ViewBindings.findChildViewById(rootView, id);
      if (titleUpi == null) {
        break missingId;
      }

      // The root is cast here, between the title_upi and upi_image_qr lookups. If the root is not
      // a ConstraintLayout, this throws ClassCastException, and a missing upi_image_qr,
      // view_down_upi or view_up_upi is then never reported.
      ConstraintLayout upiContainer = (ConstraintLayout) rootView;

      id = R.id.upi_image_qr;
      ImageView upiImageQr = ViewBindings.findChildViewById(rootView, id);
      if (upiImageQr == null) {
        break missingId;
      }

      // view_down_upi and view_up_upi are typed as plain View, so no view class under those ids
      // can cause a cast failure.
      id = R.id.view_down_upi;
      View viewDownUpi = ViewBindings.findChildViewById(rootView, id);
      if (viewDownUpi == null) {
        break missingId;
      }

      id = R.id.view_up_upi;
      View viewUpUpi = ViewBindings.findChildViewById(rootView, id);
      if (viewUpUpi == null) {
        break missingId;
      }

      // The first argument and upiContainer are the same root, cast twice.
      return new FragmentUPIBinding((ConstraintLayout) rootView, ahaLogo, backBtnUpi, imageView6,
          imageView7, imageView8, imageView9, qrCodeRefreshMessage, qrCodeRefreshTimer,
          sendPaymentLinkBtnUpi, text2Upi, textOrUpi, textUpi, title2Upi, titleUpi, upiContainer,
          upiImageQr, viewDownUpi, viewUpUpi);
    }
    // id still holds the constant assigned just before the failed lookup, and getResourceName
    // turns it into the package:type/entry text used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
