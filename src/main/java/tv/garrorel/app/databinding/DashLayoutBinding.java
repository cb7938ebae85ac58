/*
 * Binds the dash layout. bind runs thirteen id lookups in fixed order: eight CardViews, two
 * LinearLayouts, a plain View, a RecyclerView and a ShimmerFrameLayout. The FrameLayout root is
 * stored both as rootView and as dashContainer. The first lookup that returns null ends the
 * search, and the exception names that id. A built binding therefore never holds a null field.
 * inflate only creates the tree and optionally attaches it before delegating to bind.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import tv.garrorel.app.R;

public final class DashLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView dashCard1;

  @NonNull
  public final CardView dashCard2;

  @NonNull
  public final CardView dashCard3;

  @NonNull
  public final CardView dashCard4;

  @NonNull
  public final CardView dashCard5;

  @NonNull
  public final CardView dashCard6;

  @NonNull
  public final CardView dashCard7;

  @NonNull
  public final CardView dashCard8;

  @NonNull
  public final FrameLayout dashContainer;

  @NonNull
  public final LinearLayout dashLl1;

  @NonNull
  public final LinearLayout dashLl2;

  @NonNull
  public final View dashView1;

  @NonNull
  public final RecyclerView rowsHolder;

  @NonNull
  public final ShimmerFrameLayout shimmerLoading;

  /**
   * The eight CardView parameters share one type, so the compiler cannot catch a swapped pair.
   * bind passes them in card-number order, and the fields take the same order.
   */
  private DashLayoutBinding(@NonNull FrameLayout rootView, @NonNull CardView dashCard1,
      @NonNull CardView dashCard2, @NonNull CardView dashCard3, @NonNull CardView dashCard4,
      @NonNull CardView dashCard5, @NonNull CardView dashCard6, @NonNull CardView dashCard7,
      @NonNull CardView dashCard8, @NonNull FrameLayout dashContainer,
      @NonNull LinearLayout dashLl1, @NonNull LinearLayout dashLl2, @NonNull View dashView1,
      @NonNull RecyclerView rowsHolder, @NonNull ShimmerFrameLayout shimmerLoading) {
    this.rootView = rootView;
    this.dashCard1 = dashCard1;
    this.dashCard2 = dashCard2;
    this.dashCard3 = dashCard3;
    this.dashCard4 = dashCard4;
    this.dashCard5 = dashCard5;
    this.dashCard6 = dashCard6;
    this.dashCard7 = dashCard7;
    this.dashCard8 = dashCard8;
    this.dashContainer = dashContainer;
    this.dashLl1 = dashLl1;
    this.dashLl2 = dashLl2;
    this.dashView1 = dashView1;
    this.rowsHolder = rowsHolder;
    this.shimmerLoading = shimmerLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DashLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent without being attached. The branch below attaches it
    // and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cards are checked first, one through eight. If dash_card3 and rows_holder are both
      // missing, id holds R.id.dash_card3 when the block is left, so only dash_card3 is named and
      // nothing after it is looked up.
      id = R.id.dash_card1;
      CardView dashCard1 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard1 == null) {
        break missingId;
      }

      id = R.id.dash_card2;
      CardView dashCard2 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard2 == null) {
        break missingId;
      }

      id = R.id.dash_card3;
      CardView dashCard3 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard3 == null) {
        break missingId;
      }

      id = R.id.dash_card4;
      CardView dashCard4 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard4 == null) {
        break missingId;
      }

      id = R.id.dash_card5;
      CardView dashCard5 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard5 == null) {
        break missingId;
      }

      id = R.id.dash_card6;
      CardView dashCard6 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard6 == null) {
        break missingId;
      }

      id = R.id.dash_card7;
      CardView dashCard7 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard7 == null) {
        break missingId;
      }

      id = R.id.dash_card8;
      CardView dashCard8 = ViewBindings.findChildViewById(rootView, id);
      if (dashCard8 == null) {
        break missingId;
      }

      // The root cast happens only after all eight cards were found. A wrong root type therefore
      // surfaces as a ClassCastException here, and only when no card is missing.
      FrameLayout dashContainer = (FrameLayout) rootView;

      id = R.id.dash_ll1;
      LinearLayout dashLl1 = ViewBindings.findChildViewById(rootView, id);
      if (dashLl1 == null) {
        break missingId;
      }

      id = R.id.dash_ll2;
      LinearLayout dashLl2 = ViewBindings.findChildViewById(rootView, id);
      if (dashLl2 == null) {
        break missingId;
      }

      id = R.id.dash_view1;
      // Declared as plain View, so any widget class with this id passes the lookup.
      View dashView1 = ViewBindings.findChildViewById(rootView, id);
      if (dashView1 == null) {
        break missingId;
      }

      id = R.id.rows_holder;
      // The RecyclerView comes back as found. No adapter or layout manager is set in this class.
      RecyclerView rowsHolder = ViewBindings.findChildViewById(rootView, id);
      if (rowsHolder == null) {
        break missingId;
      }

      id = R.id.shimmer_loading;
      ShimmerFrameLayout shimmerLoading = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoading == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. Arguments follow the
      // constructor's parameter order exactly, with dashContainer placed between the cards and the
      // LinearLayouts.
      return new DashLayoutBinding((FrameLayout) rootView, dashCard1, dashCard2, dashCard3,
          dashCard4, dashCard5, dashCard6, dashCard7, dashCard8, dashContainer, dashLl1, dashLl2,
          dashView1, rowsHolder, shimmerLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
