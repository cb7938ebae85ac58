/*
 * Binds the views of the vh_details layout to typed, final fields, so callers reach them without
 * repeated ID lookups. Both inflate methods end in bind, and bind can also be called directly on a
 * view that already holds this layout. bind looks up 43 child views by resource ID in a fixed
 * order. Only when all 43 are found does it pass them, with the root, to the private constructor,
 * which stores them. A missing child stops the lookups and raises a NullPointerException naming
 * that ID, so bind never returns a half-filled instance.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.garrorel.app.R;

/**
 * Instances hold references into the inflated view hierarchy and no other state. Nothing here
 * creates or changes views after construction.
 */
public final class VhDetailsBinding implements ViewBinding {
    /**
     * Root of the layout, kept private and exposed through getRoot. bind casts the given view to
     * NestedScrollView, so the layout's top element must be of that type.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Each public field is final and set once from bind's lookups, so for the life of the binding
     * it refers to the same view object.
     */
    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final ConstraintLayout clRoot;

    /**
     * Typed as ConstraintLayout, so the element with this ID must inflate to a ConstraintLayout or
     * subclass. The lookup result is cast to this type on assignment in bind.
     */
    @NonNull
    public final ConstraintLayout countLinearLayout;

    /**
     * A ConstraintLayout Group draws nothing and holds no children; it references other views by
     * ID, and setting its visibility applies to those views.
     */
    @NonNull
    public final Group detailsEpisodesGroup;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imaLock;

    /**
     * Needs an AppCompatImageView or subclass at this ID; a plain ImageView there fails the cast
     * in bind with a ClassCastException rather than the missing-view message.
     */
    @NonNull
    public final AppCompatImageView imgWatch;

    @NonNull
    public final ImageView imvBackLockIcon;

    @NonNull
    public final RelativeLayout rlTabContainer;

    @NonNull
    public final RecyclerView rowsHolder;

    @NonNull
    public final RecyclerView rvEpisodes;

    @NonNull
    public final RecyclerView rvSeasons;

    @NonNull
    public final TextView seePartnerTitle;

    @NonNull
    public final TextView seePartnerValue;

    @NonNull
    public final TextView streamDateInfo;

    @NonNull
    public final LinearLayout streamInfoContainer;

    /**
     * Plain View type, so any widget class at this ID satisfies the lookup.
     */
    @NonNull
    public final View tabDivider;

    @NonNull
    public final TextView teamLineUpTitle;

    @NonNull
    public final TextView teamLineUpValue;

    @NonNull
    public final TextView tvPlayAgain;

    @NonNull
    public final TextView tvShowDescription;

    @NonNull
    public final TextView tvShowTitle;

    /**
     * Typed as Button, as are the next two tab fields, so each of these IDs must map to a Button
     * or subclass.
     */
    @NonNull
    public final Button tvTabEpisodes;

    @NonNull
    public final Button tvTabLineUp;

    @NonNull
    public final Button tvTabPartner;

    @NonNull
    public final TextView tvTrailer;

    @NonNull
    public final TextView tvWatch;

    @NonNull
    public final TextView tvWatchlist;

    @NonNull
    public final LinearLayout tvWatchlistContainer;

    @NonNull
    public final ImageView tvWatchlistIcon;

    @NonNull
    public final TextView tvYear;

    @NonNull
    public final TextView tvodPrice;

    @NonNull
    public final TextView tvodPromotionPrice;

    @NonNull
    public final TextView txtContentType;

    @NonNull
    public final TextView txtLive;

    @NonNull
    public final TextView txtNowPlaying;

    /**
     * Same rule as imgWatch: the view at this ID must be an AppCompatTextView or subclass.
     */
    @NonNull
    public final AppCompatTextView txtWatchCount;

    @NonNull
    public final TextView upcomingDate;

    @NonNull
    public final LinearLayout upcomingDateContainerView;

    @NonNull
    public final View viewBkg;

    @NonNull
    public final View viewBkgBottom;

    @NonNull
    public final View viewBkgVertical;

    @NonNull
    public final View viewLine;

    /**
     * Private so that instances are made only by bind, after each argument has passed its null
     * check. The constructor itself stores the references without further checks.
     */
    private VhDetailsBinding(@NonNull NestedScrollView rootView, @NonNull ImageView backgroundImage,
                             @NonNull ConstraintLayout clRoot, @NonNull ConstraintLayout countLinearLayout,
                             @NonNull Group detailsEpisodesGroup, @NonNull FrameLayout frameLayout,
                             @NonNull ImageView imaLock, @NonNull AppCompatImageView imgWatch,
                             @NonNull ImageView imvBackLockIcon, @NonNull RelativeLayout rlTabContainer,
                             @NonNull RecyclerView rowsHolder, @NonNull RecyclerView rvEpisodes,
                             @NonNull RecyclerView rvSeasons, @NonNull TextView seePartnerTitle,
                             @NonNull TextView seePartnerValue, @NonNull TextView streamDateInfo,
                             @NonNull LinearLayout streamInfoContainer, @NonNull View tabDivider,
                             @NonNull TextView teamLineUpTitle, @NonNull TextView teamLineUpValue,
                             @NonNull TextView tvPlayAgain, @NonNull TextView tvShowDescription,
                             @NonNull TextView tvShowTitle, @NonNull Button tvTabEpisodes,
                             @NonNull Button tvTabLineUp, @NonNull Button tvTabPartner, @NonNull TextView tvTrailer,
                             @NonNull TextView tvWatch, @NonNull TextView tvWatchlist,
                             @NonNull LinearLayout tvWatchlistContainer, @NonNull ImageView tvWatchlistIcon,
                             @NonNull TextView tvYear, @NonNull TextView tvodPrice,
                             @NonNull TextView tvodPromotionPrice, @NonNull TextView txtContentType,
                             @NonNull TextView txtLive, @NonNull TextView txtNowPlaying,
                             @NonNull AppCompatTextView txtWatchCount, @NonNull TextView upcomingDate,
                             @NonNull LinearLayout upcomingDateContainerView, @NonNull View viewBkg,
                             @NonNull View viewBkgBottom, @NonNull View viewBkgVertical, @NonNull View viewLine) {
        // Assignments follow the parameter list. Many parameters share a type, such as the
        // TextViews, so swapping two arguments in bind would still compile yet bind the wrong
        // views to these fields.
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.clRoot = clRoot;
        this.countLinearLayout = countLinearLayout;
        this.detailsEpisodesGroup = detailsEpisodesGroup;
        this.frameLayout = frameLayout;
        this.imaLock = imaLock;
        this.imgWatch = imgWatch;
        this.imvBackLockIcon = imvBackLockIcon;
        this.rlTabContainer = rlTabContainer;
        this.rowsHolder = rowsHolder;
        this.rvEpisodes = rvEpisodes;
        this.rvSeasons = rvSeasons;
        this.seePartnerTitle = seePartnerTitle;
        this.seePartnerValue = seePartnerValue;
        this.streamDateInfo = streamDateInfo;
        this.streamInfoContainer = streamInfoContainer;
        this.tabDivider = tabDivider;
        this.teamLineUpTitle = teamLineUpTitle;
        this.teamLineUpValue = teamLineUpValue;
        this.tvPlayAgain = tvPlayAgain;
        this.tvShowDescription = tvShowDescription;
        this.tvShowTitle = tvShowTitle;
        this.tvTabEpisodes = tvTabEpisodes;
        this.tvTabLineUp = tvTabLineUp;
        this.tvTabPartner = tvTabPartner;
        this.tvTrailer = tvTrailer;
        this.tvWatch = tvWatch;
        this.tvWatchlist = tvWatchlist;
        this.tvWatchlistContainer = tvWatchlistContainer;
        this.tvWatchlistIcon = tvWatchlistIcon;
        this.tvYear = tvYear;
        this.tvodPrice = tvodPrice;
        this.tvodPromotionPrice = tvodPromotionPrice;
        this.txtContentType = txtContentType;
        this.txtLive = txtLive;
        this.txtNowPlaying = txtNowPlaying;
        this.txtWatchCount = txtWatchCount;
        this.upcomingDate = upcomingDate;
        this.upcomingDateContainerView = upcomingDateContainerView;
        this.viewBkg = viewBkg;
        this.viewBkgBottom = viewBkgBottom;
        this.viewBkgVertical = viewBkgVertical;
        this.viewLine = viewLine;
    }

    /**
     * Narrows the return type from View to NestedScrollView, so callers get the scroll view
     * without a cast.
     */
    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * The root comes back detached, and because no parent is given, the inflater does not turn the
     * root's layout_ attributes into LayoutParams.
     */
    @NonNull
    public static VhDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the attach branch in the three-argument form
        // never runs and the null parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    /**
     * Three-argument form. parent may be null only when attachToParent is false.
     */
    @NonNull
    public static VhDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Passing parent with false lets the inflater build LayoutParams from the parent while
        // leaving the root detached. Attachment, when requested, is done explicitly just below.
        View root = inflater.inflate(R.layout.vh_details, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment. If a child is missing, the root has already been added
        // to parent by the time the exception is thrown.
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds this layout's IDs, such as one inflated earlier.
     * Children are found by ID, not by position, and rootView itself must be a NestedScrollView
     * for the final cast to succeed.
     */
    @NonNull
    public static VhDetailsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its ID.
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID just
        // tried. The only normal exit is the return inside, so the code after the block runs only
        // on failure.
        missingId: {
            // id is assigned before each lookup, not after, so a break reports the view that was
            // not found. For example, if background_image is present but cl_root is absent, id
            // equals R.id.cl_root when the second check breaks.
            id = R.id.background_image;
            // findChildViewById searches below rootView. Its generic result is cast to the
            // variable's type on assignment, so a view of the wrong class at this ID throws
            // ClassCastException before the null check is reached.
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.cl_root;
            ConstraintLayout clRoot = ViewBindings.findChildViewById(rootView, id);
            if (clRoot == null) {
                break missingId;
            }

            id = R.id.countLinearLayout;
            ConstraintLayout countLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (countLinearLayout == null) {
                break missingId;
            }

            // The Group is found like any other child even though it renders nothing; leaving it
            // out of the layout fails binding as well.
            id = R.id.details_episodes_group;
            Group detailsEpisodesGroup = ViewBindings.findChildViewById(rootView, id);
            if (detailsEpisodesGroup == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.ima_lock;
            ImageView imaLock = ViewBindings.findChildViewById(rootView, id);
            if (imaLock == null) {
                break missingId;
            }

            id = R.id.imgWatch;
            AppCompatImageView imgWatch = ViewBindings.findChildViewById(rootView, id);
            if (imgWatch == null) {
                break missingId;
            }

            id = R.id.imv_back_lock_icon;
            ImageView imvBackLockIcon = ViewBindings.findChildViewById(rootView, id);
            if (imvBackLockIcon == null) {
                break missingId;
            }

            id = R.id.rl_tab_container;
            RelativeLayout rlTabContainer = ViewBindings.findChildViewById(rootView, id);
            if (rlTabContainer == null) {
                break missingId;
            }

            id = R.id.rows_holder;
            RecyclerView rowsHolder = ViewBindings.findChildViewById(rootView, id);
            if (rowsHolder == null) {
                break missingId;
            }

            id = R.id.rv_episodes;
            RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
            if (rvEpisodes == null) {
                break missingId;
            }

            id = R.id.rv_seasons;
            RecyclerView rvSeasons = ViewBindings.findChildViewById(rootView, id);
            if (rvSeasons == null) {
                break missingId;
            }

            id = R.id.see_partner_title;
            TextView seePartnerTitle = ViewBindings.findChildViewById(rootView, id);
            if (seePartnerTitle == null) {
                break missingId;
            }

            id = R.id.see_partner_value;
            TextView seePartnerValue = ViewBindings.findChildViewById(rootView, id);
            if (seePartnerValue == null) {
                break missingId;
            }

            id = R.id.stream_date_info;
            TextView streamDateInfo = ViewBindings.findChildViewById(rootView, id);
            if (streamDateInfo == null) {
                break missingId;
            }

            id = R.id.stream_info_container;
            LinearLayout streamInfoContainer = ViewBindings.findChildViewById(rootView, id);
            if (streamInfoContainer == null) {
                break missingId;
            }

            id = R.id.tab_divider;
            View tabDivider = ViewBindings.findChildViewById(rootView, id);
            if (tabDivider == null) {
                break missingId;
            }

            id = R.id.team_line_up_title;
            TextView teamLineUpTitle = ViewBindings.findChildViewById(rootView, id);
            if (teamLineUpTitle == null) {
                break missingId;
            }

            id = R.id.team_line_up_value;
            TextView teamLineUpValue = ViewBindings.findChildViewById(rootView, id);
            if (teamLineUpValue == null) {
                break missingId;
            }

            id = R.id.tv_play_again;
            TextView tvPlayAgain = ViewBindings.findChildViewById(rootView, id);
            if (tvPlayAgain == null) {
                break missingId;
            }

            id = R.id.tv_show_description;
            TextView tvShowDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvShowDescription == null) {
                break missingId;
            }

            id = R.id.tv_show_title;
            TextView tvShowTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvShowTitle == null) {
                break missingId;
            }

            // These three tab lookups expect Button. Binding one of their IDs to a non-Button view
            // fails with ClassCastException, not with the missing-view message below.
            id = R.id.tv_tab_episodes;
            Button tvTabEpisodes = ViewBindings.findChildViewById(rootView, id);
            if (tvTabEpisodes == null) {
                break missingId;
            }

            id = R.id.tv_tab_line_up;
            Button tvTabLineUp = ViewBindings.findChildViewById(rootView, id);
            if (tvTabLineUp == null) {
                break missingId;
            }

            id = R.id.tv_tab_partner;
            Button tvTabPartner = ViewBindings.findChildViewById(rootView, id);
            if (tvTabPartner == null) {
                break missingId;
            }

            id = R.id.tv_trailer;
            TextView tvTrailer = ViewBindings.findChildViewById(rootView, id);
            if (tvTrailer == null) {
                break missingId;
            }

            id = R.id.tv_watch;
            TextView tvWatch = ViewBindings.findChildViewById(rootView, id);
            if (tvWatch == null) {
                break missingId;
            }

            id = R.id.tv_watchlist;
            TextView tvWatchlist = ViewBindings.findChildViewById(rootView, id);
            if (tvWatchlist == null) {
                break missingId;
            }

            id = R.id.tv_watchlist_container;
            LinearLayout tvWatchlistContainer = ViewBindings.findChildViewById(rootView, id);
            if (tvWatchlistContainer == null) {
                break missingId;
            }

            id = R.id.tv_watchlist_icon;
            ImageView tvWatchlistIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvWatchlistIcon == null) {
                break missingId;
            }

            id = R.id.tv_year;
            TextView tvYear = ViewBindings.findChildViewById(rootView, id);
            if (tvYear == null) {
                break missingId;
            }

            id = R.id.tvod_price;
            TextView tvodPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvodPrice == null) {
                break missingId;
            }

            id = R.id.tvod_promotion_price;
            TextView tvodPromotionPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvodPromotionPrice == null) {
                break missingId;
            }

            id = R.id.txt_content_type;
            TextView txtContentType = ViewBindings.findChildViewById(rootView, id);
            if (txtContentType == null) {
                break missingId;
            }

            id = R.id.txtLive;
            TextView txtLive = ViewBindings.findChildViewById(rootView, id);
            if (txtLive == null) {
                break missingId;
            }

            id = R.id.txt_now_playing;
            TextView txtNowPlaying = ViewBindings.findChildViewById(rootView, id);
            if (txtNowPlaying == null) {
                break missingId;
            }

            // The declared type AppCompatTextView is enforced by the cast at this assignment, like
            // imgWatch above.
            id = R.id.txtWatchCount;
            AppCompatTextView txtWatchCount = ViewBindings.findChildViewById(rootView, id);
            if (txtWatchCount == null) {
                break missingId;
            }

            id = R.id.upcoming_date;
            TextView upcomingDate = ViewBindings.findChildViewById(rootView, id);
            if (upcomingDate == null) {
                break missingId;
            }

            id = R.id.upcoming_date_container_view;
            LinearLayout upcomingDateContainerView = ViewBindings.findChildViewById(rootView, id);
            if (upcomingDateContainerView == null) {
                break missingId;
            }

            id = R.id.view_bkg;
            View viewBkg = ViewBindings.findChildViewById(rootView, id);
            if (viewBkg == null) {
                break missingId;
            }

            id = R.id.view_bkg_bottom;
            View viewBkgBottom = ViewBindings.findChildViewById(rootView, id);
            if (viewBkgBottom == null) {
                break missingId;
            }

            id = R.id.view_bkg_vertical;
            View viewBkgVertical = ViewBindings.findChildViewById(rootView, id);
            if (viewBkgVertical == null) {
                break missingId;
            }

            // Last of the 43 lookups. When it succeeds, control falls through to the return and
            // leaves the block without a break.
            id = R.id.view_line;
            View viewLine = ViewBindings.findChildViewById(rootView, id);
            if (viewLine == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order. The root is cast only here,
            // after all children were found, so a wrong root type surfaces as ClassCastException
            // rather than as a missing ID.
            return new VhDetailsBinding((NestedScrollView) rootView, backgroundImage, clRoot,
                    countLinearLayout, detailsEpisodesGroup, frameLayout, imaLock, imgWatch, imvBackLockIcon,
                    rlTabContainer, rowsHolder, rvEpisodes, rvSeasons, seePartnerTitle, seePartnerValue,
                    streamDateInfo, streamInfoContainer, tabDivider, teamLineUpTitle, teamLineUpValue, tvPlayAgain,
                    tvShowDescription, tvShowTitle, tvTabEpisodes, tvTabLineUp, tvTabPartner, tvTrailer, tvWatch,
                    tvWatchlist, tvWatchlistContainer, tvWatchlistIcon, tvYear, tvodPrice, tvodPromotionPrice,
                    txtContentType, txtLive, txtNowPlaying, txtWatchCount, upcomingDate, upcomingDateContainerView,
                    viewBkg, viewBkgBottom, viewBkgVertical, viewLine);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its full
        // resource name, which in the cl_root example ends in id/cl_root, so the message names the
        // layout element rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is thrown as a NullPointerException, so callers catching it see the same
        // type as a null dereference. Its message is the fixed prefix followed by the resource
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
