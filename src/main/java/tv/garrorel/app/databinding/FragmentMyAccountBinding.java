/*
 * Gives typed access to the views of the fragment_my_account layout: a Barrier, the root
 * ConstraintLayout and fourteen TextViews. Callers can inflate the layout through either inflate
 * method, or pass an already inflated view to bind. Both routes end in bind, which finds each
 * child by id and hands them all to the private constructor. The resulting object only stores
 * references and does no later lookups. A layout that lacks any of these ids makes bind throw, so
 * the layout file and this class must list the same views.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentMyAccountBinding implements ViewBinding {
  /**
   * The inflated top-level view, which getRoot returns. bind casts it to ConstraintLayout, so the
   * layout's root element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier1;

  /**
   * Same object as rootView. bind assigns the cast root here instead of searching for a child, so
   * this field and getRoot() refer to one view.
   */
  @NonNull
  public final ConstraintLayout frameLayoutMyAccount;

  @NonNull
  public final TextView myAccountTitle;

  @NonNull
  public final TextView registeredCountry;

  @NonNull
  public final TextView subscriptionStatus;

  @NonNull
  public final TextView tvAccountEmail;

  @NonNull
  public final TextView tvAccountHelp;

  @NonNull
  public final TextView tvAccountName;

  @NonNull
  public final TextView tvAccountNo;

  @NonNull
  public final TextView tvField1;

  @NonNull
  public final TextView tvField2;

  @NonNull
  public final TextView tvField3;

  @NonNull
  public final TextView tvField4;

  @NonNull
  public final TextView tvField5;

  @NonNull
  public final TextView tvField6;

  @NonNull
  public final TextView tvLastDate;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null
   * when stored.
   */
  private FragmentMyAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier1,
      @NonNull ConstraintLayout frameLayoutMyAccount, @NonNull TextView myAccountTitle,
      @NonNull TextView registeredCountry, @NonNull TextView subscriptionStatus,
      @NonNull TextView tvAccountEmail, @NonNull TextView tvAccountHelp,
      @NonNull TextView tvAccountName, @NonNull TextView tvAccountNo, @NonNull TextView tvField1,
      @NonNull TextView tvField2, @NonNull TextView tvField3, @NonNull TextView tvField4,
      @NonNull TextView tvField5, @NonNull TextView tvField6, @NonNull TextView tvLastDate) {
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.frameLayoutMyAccount = frameLayoutMyAccount;
    this.myAccountTitle = myAccountTitle;
    this.registeredCountry = registeredCountry;
    this.subscriptionStatus = subscriptionStatus;
    this.tvAccountEmail = tvAccountEmail;
    this.tvAccountHelp = tvAccountHelp;
    this.tvAccountName = tvAccountName;
    this.tvAccountNo = tvAccountNo;
    this.tvField1 = tvField1;
    this.tvField2 = tvField2;
    this.tvField3 = tvField3;
    this.tvField4 = tvField4;
    this.tvField5 = tvField5;
    this.tvField6 = tvField6;
    this.tvLastDate = tvLastDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, root attributes that need a container's LayoutParams are not applied.
    // Use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent while still
    // returning the inflated view. Passing true would make the inflater return the parent instead.
    View root = inflater.inflate(R.layout.fragment_my_account, parent, false);
    // When attachToParent is true, parent must be non-null, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in declaration order and stops at the first one missing, so a call reports only one
   * missing view even if several are absent.
   */
  @NonNull
  public static FragmentMyAccountBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      // There is no lookup here because the root is cast directly. A root of another type fails
      // with ClassCastException, not with the missing-view error.
      ConstraintLayout frameLayoutMyAccount = (ConstraintLayout) rootView;

      id = R.id.my_account_title;
      TextView myAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (myAccountTitle == null) {
        break missingId;
      }

      id = R.id.registered_country;
      TextView registeredCountry = ViewBindings.findChildViewById(rootView, id);
      if (registeredCountry == null) {
        break missingId;
      }

      id = R.id.subscription_status;
      TextView subscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatus == null) {
        break missingId;
      }

      id = R.id.tv_account_email;
      TextView tvAccountEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountEmail == null) {
        break missingId;
      }

      id = R.id.tv_account_help;
      TextView tvAccountHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountHelp == null) {
        break missingId;
      }

      id = R.id.tv_account_name;
      TextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tv_account_no;
      TextView tvAccountNo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountNo == null) {
        break missingId;
      }

      id = R.id.tv_field1;
      TextView tvField1 = ViewBindings.findChildViewById(rootView, id);
      if (tvField1 == null) {
        break missingId;
      }

      id = R.id.tv_field2;
      TextView tvField2 = ViewBindings.findChildViewById(rootView, id);
      if (tvField2 == null) {
        break missingId;
      }

      id = R.id.tv_field3;
      TextView tvField3 = ViewBindings.findChildViewById(rootView, id);
      if (tvField3 == null) {
        break missingId;
      }

      id = R.id.tv_field4;
      TextView tvField4 = ViewBindings.findChildViewById(rootView, id);
      if (tvField4 == null) {
        break missingId;
      }

      id = R.id.tv_field5;
      TextView tvField5 = ViewBindings.findChildViewById(rootView, id);
      if (tvField5 == null) {
        break missingId;
      }

      id = R.id.tv_field6;
      TextView tvField6 = ViewBindings.findChildViewById(rootView, id);
      if (tvField6 == null) {
        break missingId;
      }

      id = R.id.tvLastDate;
      TextView tvLastDate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastDate == null) {
        break missingId;
      }

      return new FragmentMyAccountBinding((ConstraintLayout) rootView, barrier1,
          frameLayoutMyAccount, myAccountTitle, registeredCountry, subscriptionStatus,
          tvAccountEmail, tvAccountHelp, tvAccountName, tvAccountNo, tvField1, tvField2, tvField3,
          tvField4, tvField5, tvField6, tvLastDate);
    }
    // Example: if tv_account_help is absent, id still holds R.id.tv_account_help at the break. The
    // message then ends with its full resource name in package:type/entry form, ending in
    // id/tv_account_help.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
