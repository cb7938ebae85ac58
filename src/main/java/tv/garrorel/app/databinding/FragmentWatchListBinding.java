/*
 * Wraps the watch-list screen layout and exposes its button, titles, icons, empty-state panel and
 * three RecyclerView lists as final fields. Both inflate overloads build the view tree from
 * R.layout.fragment_watch_list and pass it to bind. bind finds each required child by id and
 * returns a filled binding, or throws NullPointerException naming the first id it could not find.
 * Callers keep the instance and reach widgets through its fields. getRoot returns the outermost
 * FrameLayout, which is the view to install for the fragment.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/** Fragment Binding. */
public final class FragmentWatchListBinding implements ViewBinding {
  /**
   * Outermost view of the inflated tree and the value getRoot returns; bind stores the same object
   * in frameLayout3.
   */
  @NonNull private final FrameLayout rootView;

  @NonNull public final Button browseBtn;

  @NonNull public final ConstraintLayout constraintLayout;

  @NonNull public final ImageView containerIcon;

  @NonNull public final TextView continueTitle;

  @NonNull public final LinearLayout emptyView;

  @NonNull public final TextView emptyViewDesc;

  @NonNull public final TextView favoriteTitle;

  /**
   * Not found by an id search: bind casts the root itself to FrameLayout, so this field and
   * rootView refer to one view.
   */
  @NonNull public final FrameLayout frameLayout3;

  @NonNull public final ImageView purchasedContainerIcon;

  @NonNull public final RecyclerView purchasedList;

  @NonNull public final TextView purchasedTitle;

  @NonNull public final RecyclerView rvContinue;

  @NonNull public final RecyclerView rvFavorite;

  @NonNull public final ImageView watchlistContainerIcon;

  /**
   * Only bind calls this constructor, after every lookup has returned a view, so no field of a
   * built binding is null.
   */
  private FragmentWatchListBinding(
      @NonNull FrameLayout rootView,
      @NonNull Button browseBtn,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView containerIcon,
      @NonNull TextView continueTitle,
      @NonNull LinearLayout emptyView,
      @NonNull TextView emptyViewDesc,
      @NonNull TextView favoriteTitle,
      @NonNull FrameLayout frameLayout3,
      @NonNull ImageView purchasedContainerIcon,
      @NonNull RecyclerView purchasedList,
      @NonNull TextView purchasedTitle,
      @NonNull RecyclerView rvContinue,
      @NonNull RecyclerView rvFavorite,
      @NonNull ImageView watchlistContainerIcon) {
    this.rootView = rootView;
    this.browseBtn = browseBtn;
    this.constraintLayout = constraintLayout;
    this.containerIcon = containerIcon;
    this.continueTitle = continueTitle;
    this.emptyView = emptyView;
    this.emptyViewDesc = emptyViewDesc;
    this.favoriteTitle = favoriteTitle;
    this.frameLayout3 = frameLayout3;
    this.purchasedContainerIcon = purchasedContainerIcon;
    this.purchasedList = purchasedList;
    this.purchasedTitle = purchasedTitle;
    this.rvContinue = rvContinue;
    this.rvFavorite = rvFavorite;
    this.watchlistContainerIcon = watchlistContainerIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatchListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not
    // attached anywhere; the caller must add getRoot to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWatchListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, even when attaching, so the inflater still uses parent to build
    // matching LayoutParams while the attach is done below by addView; parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_watch_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatchListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the id that failed,
    // skipping the return and reaching the throw; for example, if browse_btn resolves but
    // constraint_layout does not, id holds R.id.constraint_layout at the break.
    missingId: {
      id = R.id.browse_btn;
      // ViewBindings.findChildViewById searches the views beneath rootView, not rootView itself,
      // and returns null when none carries the id.
      Button browseBtn = ViewBindings.findChildViewById(rootView, id);
      if (browseBtn == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.container_icon;
      ImageView containerIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerIcon == null) {
        break missingId;
      }

      id = R.id.continue_title;
      TextView continueTitle = ViewBindings.findChildViewById(rootView, id);
      if (continueTitle == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.empty_view_desc;
      TextView emptyViewDesc = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewDesc == null) {
        break missingId;
      }

      id = R.id.favorite_title;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      // The root is cast rather than searched for because the child search skips the root; a root
      // that is not a FrameLayout throws ClassCastException here instead of the missing-view
      // error.
      FrameLayout frameLayout3 = (FrameLayout) rootView;

      id = R.id.purchased_container_icon;
      ImageView purchasedContainerIcon = ViewBindings.findChildViewById(rootView, id);
      if (purchasedContainerIcon == null) {
        break missingId;
      }

      id = R.id.purchased_list;
      RecyclerView purchasedList = ViewBindings.findChildViewById(rootView, id);
      if (purchasedList == null) {
        break missingId;
      }

      id = R.id.purchased_title;
      TextView purchasedTitle = ViewBindings.findChildViewById(rootView, id);
      if (purchasedTitle == null) {
        break missingId;
      }

      id = R.id.rv_continue;
      RecyclerView rvContinue = ViewBindings.findChildViewById(rootView, id);
      if (rvContinue == null) {
        break missingId;
      }

      id = R.id.rv_favorite;
      RecyclerView rvFavorite = ViewBindings.findChildViewById(rootView, id);
      if (rvFavorite == null) {
        break missingId;
      }

      id = R.id.watchlist_container_icon;
      ImageView watchlistContainerIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchlistContainerIcon == null) {
        break missingId;
      }

      // rootView is cast a second time for the private field, so getRoot and frameLayout3 return
      // the same FrameLayout.
      return new FragmentWatchListBinding(
          (FrameLayout) rootView,
          browseBtn,
          constraintLayout,
          containerIcon,
          continueTitle,
          emptyView,
          emptyViewDesc,
          favoriteTitle,
          frameLayout3,
          purchasedContainerIcon,
          purchasedList,
          purchasedTitle,
          rvContinue,
          rvFavorite,
          watchlistContainerIcon);
    }
    // The full resource name is reported, for example "tv.garrorel.app:id/browse_btn" when the
    // browse button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
