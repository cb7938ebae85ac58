/*
 * Binds a view tree whose root must be a ConstraintLayout to final references for its text views,
 * a linear layout, a list view and a nested keyboard binding. inflate builds the tree and passes
 * its root to bind. bind resolves the ten children by id in a fixed order, and it hands the view
 * found under the keyboard id to LayoutKeyboardBinding.bind instead of storing it directly. The
 * result is either a complete instance or an exception naming the first id it could not find.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView etSearch;

  /**
   * Holds a nested binding object rather than a view; bind builds it from the child found under
   * the keyboard id.
   */
  @NonNull
  public final LayoutKeyboardBinding keyboard;

  @NonNull
  public final LinearLayout llRecentSearch;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final TextView tvPopularSearches;

  @NonNull
  public final TextView tvRecentSearches;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final TextView tvSearchResults;

  @NonNull
  public final TextView tvSearchResultsNotFound;

  @NonNull
  public final TextView tvSearchResultsNotFoundDesc;

  /**
   * Private, so instances exist only after bind has found all ten children; the argument order of
   * the call at the end of bind must match this list, because many parameters are TextViews.
   */
  private FragmentSearchBinding(@NonNull ConstraintLayout rootView, @NonNull TextView etSearch,
      @NonNull LayoutKeyboardBinding keyboard, @NonNull LinearLayout llRecentSearch,
      @NonNull RecyclerView rvSearchResults, @NonNull TextView tvPopularSearches,
      @NonNull TextView tvRecentSearches, @NonNull TextView tvSearch,
      @NonNull TextView tvSearchResults, @NonNull TextView tvSearchResultsNotFound,
      @NonNull TextView tvSearchResultsNotFoundDesc) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.keyboard = keyboard;
    this.llRecentSearch = llRecentSearch;
    this.rvSearchResults = rvSearchResults;
    this.tvPopularSearches = tvPopularSearches;
    this.tvRecentSearches = tvRecentSearches;
    this.tvSearch = tvSearch;
    this.tvSearchResults = tvSearchResults;
    this.tvSearchResultsNotFound = tvSearchResultsNotFound;
    this.tvSearchResultsNotFoundDesc = tvSearchResultsNotFoundDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives this layout's root; attaching happens below and needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.et_search;
      TextView etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.keyboard;
      // Fetched as a plain View because what gets stored is its binding, and the null check comes
      // first, so LayoutKeyboardBinding.bind never receives null.
      View keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }
      // The included layout's own children are resolved by its binding class, and this happens
      // before any of the remaining ids here are checked.
      LayoutKeyboardBinding binding_keyboard = LayoutKeyboardBinding.bind(keyboard);

      id = R.id.ll_recent_search;
      LinearLayout llRecentSearch = ViewBindings.findChildViewById(rootView, id);
      if (llRecentSearch == null) {
        break missingId;
      }

      id = R.id.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.tv_popular_searches;
      TextView tvPopularSearches = ViewBindings.findChildViewById(rootView, id);
      if (tvPopularSearches == null) {
        break missingId;
      }

      id = R.id.tv_recent_searches;
      TextView tvRecentSearches = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentSearches == null) {
        break missingId;
      }

      id = R.id.tv_search;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tv_search_results;
      TextView tvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResults == null) {
        break missingId;
      }

      id = R.id.tv_search_results_not_found;
      TextView tvSearchResultsNotFound = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultsNotFound == null) {
        break missingId;
      }

      id = R.id.tv_search_results_not_found_desc;
      TextView tvSearchResultsNotFoundDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchResultsNotFoundDesc == null) {
        break missingId;
      }

      // This layout stores no separate reference to the root, so the cast happens only here, after
      // all ten lookups have succeeded; a non-ConstraintLayout root fails at this point with
      // ClassCastException.
      return new FragmentSearchBinding((ConstraintLayout) rootView, etSearch,
          binding_keyboard, llRecentSearch, rvSearchResults, tvPopularSearches, tvRecentSearches,
          tvSearch, tvSearchResults, tvSearchResultsNotFound, tvSearchResultsNotFoundDesc);
    }
    // id still holds the first id not found; getResourceName turns it into package:type/entry form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
