/*
 * Connects the item_subscribe_view layout to code, giving typed access to ten views under a
 * ConstraintLayout root. These are eight TextViews, covering amounts, period, signs, button, text
 * and title, plus two ImageViews. inflate creates the tree and defers to bind, which resolves each
 * id in the order the fields are declared. The first lookup that fails aborts the whole binding
 * with a NullPointerException naming that id, so a returned instance never carries a partial set
 * of views.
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

public final class ItemSubscribeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currencyAmount;

  @NonNull
  public final TextView currencyAmount2;

  @NonNull
  public final TextView currencyPeriod;

  @NonNull
  public final TextView currencySight;

  @NonNull
  public final TextView currencySight2;

  @NonNull
  public final ImageView line;

  @NonNull
  public final TextView subscribeBtn;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleImage;

  /**
   * The constructor is private, so bind is the only way to build an instance; that keeps the rule
   * that every field was found in the layout.
   */
  private ItemSubscribeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currencyAmount, @NonNull TextView currencyAmount2,
      @NonNull TextView currencyPeriod, @NonNull TextView currencySight,
      @NonNull TextView currencySight2, @NonNull ImageView line, @NonNull TextView subscribeBtn,
      @NonNull TextView text, @NonNull TextView title, @NonNull ImageView titleImage) {
    this.rootView = rootView;
    this.currencyAmount = currencyAmount;
    this.currencyAmount2 = currencyAmount2;
    this.currencyPeriod = currencyPeriod;
    this.currencySight = currencySight;
    this.currencySight2 = currencySight2;
    this.line = line;
    this.subscribeBtn = subscribeBtn;
    this.text = text;
    this.title = title;
    this.titleImage = titleImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubscribeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubscribeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params; attaching is left to the
    // explicit addView below, which avoids adding the view twice.
    View root = inflater.inflate(R.layout.item_subscribe_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubscribeViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it for the error.
    int id;
    missingId: {
      // Each step first stores the id it is about to look up, so that when a lookup fails and
      // breaks out, id still names that view. For example, if currency_period is missing, the
      // first two lookups succeed and the error then reports currency_period.
      id = R.id.currency_amount;
      TextView currencyAmount = ViewBindings.findChildViewById(rootView, id);
      if (currencyAmount == null) {
        break missingId;
      }

      id = R.id.currency_amount2;
      TextView currencyAmount2 = ViewBindings.findChildViewById(rootView, id);
      if (currencyAmount2 == null) {
        break missingId;
      }

      id = R.id.currency_period;
      TextView currencyPeriod = ViewBindings.findChildViewById(rootView, id);
      if (currencyPeriod == null) {
        break missingId;
      }

      id = R.id.currency_sight;
      TextView currencySight = ViewBindings.findChildViewById(rootView, id);
      if (currencySight == null) {
        break missingId;
      }

      id = R.id.currency_sight2;
      TextView currencySight2 = ViewBindings.findChildViewById(rootView, id);
      if (currencySight2 == null) {
        break missingId;
      }

      // line is typed ImageView, while the lookups just before it are TextViews; the lookup result
      // is returned as whatever type it is assigned to here, so a view of another class under this
      // id would fail this assignment at runtime.
      id = R.id.line;
      ImageView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.subscribe_btn;
      TextView subscribeBtn = ViewBindings.findChildViewById(rootView, id);
      if (subscribeBtn == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_image;
      ImageView titleImage = ViewBindings.findChildViewById(rootView, id);
      if (titleImage == null) {
        break missingId;
      }

      // This is reached only after all ten lookups return non-null; the root cast requires a
      // ConstraintLayout at the top of the layout.
      return new ItemSubscribeViewBinding((ConstraintLayout) rootView, currencyAmount,
          currencyAmount2, currencyPeriod, currencySight, currencySight2, line, subscribeBtn, text,
          title, titleImage);
    }
    // Reached only through a break, with id set to the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
