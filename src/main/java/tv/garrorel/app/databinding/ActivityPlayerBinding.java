/*
 * Wraps the player screen's inflated layout in an object holding a typed reference to each
 * identified view, plus two nested binding objects for sections handed to their own bind methods.
 * Both inflate methods end in bind, which looks up every child by id in field order, stops at the
 * first one that is absent, and only then calls the private constructor. Because construction
 * happens only after every lookup succeeded, every public field of a returned instance is non-null
 * and never reassigned.
 */
package tv.garrorel.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import tv.garrorel.app.R;

/**
 * Instances are immutable holders tied to one view tree; no method here changes a field after
 * construction, so binding another tree needs a fresh inflate or bind call.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and handed out through getRoot; bind casts the incoming
   * view to FrameLayout before it is stored here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnGoToLive;

  @NonNull
  public final ImageView cardView;

  @NonNull
  public final ImageView cdIconPlay;

  @NonNull
  public final TextView cdUpNextTitle;

  @NonNull
  public final ConstraintLayout countLinearLayout;

  @NonNull
  public final TextView cvPremiumIc;

  @NonNull
  public final TextView episodeSuggestionTitle;

  @NonNull
  public final LinearLayout episodeSuggestionView;

  @NonNull
  public final AppCompatImageView imgWatch;

  @NonNull
  public final LinearLayout layoutLiveIndicator;

  /**
   * A binding object rather than a single view: bind builds it by passing the view found under
   * R.id.layout_player_settings to LayoutPlayerSettingsBinding.bind, and the raw view itself is
   * not kept.
   */
  @NonNull
  public final LayoutPlayerSettingsBinding layoutPlayerSettings;

  @NonNull
  public final LottieAnimationView lottieForward;

  @NonNull
  public final LottieAnimationView lottieLoadingPlayer;

  @NonNull
  public final LottieAnimationView lottieRewind;

  @NonNull
  public final FrameLayout playerControlsContainer;

  @NonNull
  public final ConstraintLayout playerControlsOverlay;

  @NonNull
  public final FragmentContainerView playerFragmentContainer;

  @NonNull
  public final ConstraintLayout playerGenresInfo;

  @NonNull
  public final FrameLayout playerGlobalOverlay;

  @NonNull
  public final ImageView playerIvPlayPause;

  @NonNull
  public final ImageView playerIvReplay;

  @NonNull
  public final LinearLayout playerLoading;

  @NonNull
  public final SeekBar playerProgressBar;

  @NonNull
  public final FrameLayout playerRootFL;

  @NonNull
  public final Button playerSkipBtn;

  /**
   * Built the same way from the view found under R.id.player_subtitle_setting; only the binding
   * object is kept.
   */
  @NonNull
  public final PlayerSubtitleSettingBinding playerSubtitleSetting;

  @NonNull
  public final TextView playerTvCurrentTime;

  @NonNull
  public final TextView playerTvEpisodeTitle;

  @NonNull
  public final TextView playerTvEpisodes;

  @NonNull
  public final TextView playerTvGenre;

  @NonNull
  public final TextView playerTvLive;

  @NonNull
  public final TextView playerTvQuality;

  @NonNull
  public final TextView playerTvRating;

  @NonNull
  public final TextView playerTvSubtitles;

  @NonNull
  public final TextView playerTvTittle;

  @NonNull
  public final TextView playerTvTotalTime;

  @NonNull
  public final ConstraintLayout playerUpnextContainer;

  @NonNull
  public final RecyclerView rvEpisodesPlayer;

  @NonNull
  public final RecyclerView rvSimilarPlayer;

  @NonNull
  public final TextView similarMovieTitle;

  @NonNull
  public final ImageView thumbCardView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvLoadingPlayer;

  @NonNull
  public final AppCompatTextView txtWatchCount;

  /**
   * Private, so bind is the only way to get an instance, and it passes a value for every parameter
   * only after each lookup returned non-null. The parameter order must stay aligned with the
   * argument list at the end of bind: many parameters share the type TextView or ImageView, so a
   * swapped pair would still compile and silently point fields at the wrong views.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull Button btnGoToLive,
      @NonNull ImageView cardView, @NonNull ImageView cdIconPlay,
      @NonNull TextView cdUpNextTitle, @NonNull ConstraintLayout countLinearLayout,
      @NonNull TextView cvPremiumIc, @NonNull TextView episodeSuggestionTitle,
      @NonNull LinearLayout episodeSuggestionView, @NonNull AppCompatImageView imgWatch,
      @NonNull LinearLayout layoutLiveIndicator,
      @NonNull LayoutPlayerSettingsBinding layoutPlayerSettings,
      @NonNull LottieAnimationView lottieForward, @NonNull LottieAnimationView lottieLoadingPlayer,
      @NonNull LottieAnimationView lottieRewind, @NonNull FrameLayout playerControlsContainer,
      @NonNull ConstraintLayout playerControlsOverlay,
      @NonNull FragmentContainerView playerFragmentContainer,
      @NonNull ConstraintLayout playerGenresInfo, @NonNull FrameLayout playerGlobalOverlay,
      @NonNull ImageView playerIvPlayPause, @NonNull ImageView playerIvReplay,
      @NonNull LinearLayout playerLoading, @NonNull SeekBar playerProgressBar,
      @NonNull FrameLayout playerRootFL, @NonNull Button playerSkipBtn,
      @NonNull PlayerSubtitleSettingBinding playerSubtitleSetting,
      @NonNull TextView playerTvCurrentTime, @NonNull TextView playerTvEpisodeTitle,
      @NonNull TextView playerTvEpisodes, @NonNull TextView playerTvGenre,
      @NonNull TextView playerTvLive, @NonNull TextView playerTvQuality,
      @NonNull TextView playerTvRating, @NonNull TextView playerTvSubtitles,
      @NonNull TextView playerTvTittle, @NonNull TextView playerTvTotalTime,
      @NonNull ConstraintLayout playerUpnextContainer, @NonNull RecyclerView rvEpisodesPlayer,
      @NonNull RecyclerView rvSimilarPlayer, @NonNull TextView similarMovieTitle,
      @NonNull ImageView thumbCardView, @NonNull TextView title, @NonNull TextView tvFree,
      @NonNull TextView tvLoadingPlayer, @NonNull AppCompatTextView txtWatchCount) {
    this.rootView = rootView;
    this.btnGoToLive = btnGoToLive;
    this.cardView = cardView;
    this.cdIconPlay = cdIconPlay;
    this.cdUpNextTitle = cdUpNextTitle;
    this.countLinearLayout = countLinearLayout;
    this.cvPremiumIc = cvPremiumIc;
    this.episodeSuggestionTitle = episodeSuggestionTitle;
    this.episodeSuggestionView = episodeSuggestionView;
    this.imgWatch = imgWatch;
    this.layoutLiveIndicator = layoutLiveIndicator;
    this.layoutPlayerSettings = layoutPlayerSettings;
    this.lottieForward = lottieForward;
    this.lottieLoadingPlayer = lottieLoadingPlayer;
    this.lottieRewind = lottieRewind;
    this.playerControlsContainer = playerControlsContainer;
    this.playerControlsOverlay = playerControlsOverlay;
    this.playerFragmentContainer = playerFragmentContainer;
    this.playerGenresInfo = playerGenresInfo;
    this.playerGlobalOverlay = playerGlobalOverlay;
    this.playerIvPlayPause = playerIvPlayPause;
    this.playerIvReplay = playerIvReplay;
    this.playerLoading = playerLoading;
    this.playerProgressBar = playerProgressBar;
    this.playerRootFL = playerRootFL;
    this.playerSkipBtn = playerSkipBtn;
    this.playerSubtitleSetting = playerSubtitleSetting;
    this.playerTvCurrentTime = playerTvCurrentTime;
    this.playerTvEpisodeTitle = playerTvEpisodeTitle;
    this.playerTvEpisodes = playerTvEpisodes;
    this.playerTvGenre = playerTvGenre;
    this.playerTvLive = playerTvLive;
    this.playerTvQuality = playerTvQuality;
    this.playerTvRating = playerTvRating;
    this.playerTvSubtitles = playerTvSubtitles;
    this.playerTvTittle = playerTvTittle;
    this.playerTvTotalTime = playerTvTotalTime;
    this.playerUpnextContainer = playerUpnextContainer;
    this.rvEpisodesPlayer = rvEpisodesPlayer;
    this.rvSimilarPlayer = rvSimilarPlayer;
    this.similarMovieTitle = similarMovieTitle;
    this.thumbCardView = thumbCardView;
    this.title = title;
    this.tvFree = tvFree;
    this.tvLoadingPlayer = tvLoadingPlayer;
    this.txtWatchCount = txtWatchCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received, typed narrower than View so callers can use
    // FrameLayout methods without casting.
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not resolved
    // against any container and nothing is attached; the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so LayoutInflater never attaches the view on its own; a non-null parent
    // is still used to build layout parameters of the parent's type for the root. Attaching, when
    // asked for, happens in the next step instead.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; with a null parent this call
      // throws NullPointerException before bind runs.
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is absent the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id, or ClassCastException if rootView is
   * not a FrameLayout or a found view does not match the type it is assigned to, since each
   * generic lookup result is cast at assignment.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the exception.
    int id;
    // Labeled block: every failed lookup breaks out of it and skips the return, so control reaches
    // the throw after the block only with id holding the lookup that came back null. Running to
    // the end of the block means all lookups succeeded.
    missingId: {
      id = R.id.btn_go_to_live;
      Button btnGoToLive = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToLive == null) {
        break missingId;
      }

      // Example: if btn_go_to_live is found but this lookup returns null, the break leaves id
      // equal to R.id.cardView, and the message built below names that resource, in the form
      // package:id/cardView.
      id = R.id.cardView;
      ImageView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cd_icon_play;
      ImageView cdIconPlay = ViewBindings.findChildViewById(rootView, id);
      if (cdIconPlay == null) {
        break missingId;
      }

      id = R.id.cd_upNext_title;
      TextView cdUpNextTitle = ViewBindings.findChildViewById(rootView, id);
      if (cdUpNextTitle == null) {
        break missingId;
      }

      id = R.id.countLinearLayout;
      ConstraintLayout countLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLinearLayout == null) {
        break missingId;
      }

      id = R.id.cv_premium_ic;
      TextView cvPremiumIc = ViewBindings.findChildViewById(rootView, id);
      if (cvPremiumIc == null) {
        break missingId;
      }

      id = R.id.episode_suggestion_title;
      TextView episodeSuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeSuggestionTitle == null) {
        break missingId;
      }

      id = R.id.episode_suggestion_view;
      LinearLayout episodeSuggestionView = ViewBindings.findChildViewById(rootView, id);
      if (episodeSuggestionView == null) {
        break missingId;
      }

      id = R.id.imgWatch;
      AppCompatImageView imgWatch = ViewBindings.findChildViewById(rootView, id);
      if (imgWatch == null) {
        break missingId;
      }

      id = R.id.layout_live_indicator;
      LinearLayout layoutLiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveIndicator == null) {
        break missingId;
      }

      id = R.id.layout_player_settings;
      // Held as a plain View because it is handed whole to LayoutPlayerSettingsBinding.bind below
      // rather than stored in a field; only its presence is checked here.
      View layoutPlayerSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerSettings == null) {
        break missingId;
      }
      // Reached only after the null check above. Anything this nested bind throws leaves this
      // method directly, so that error does not carry the message built at the end of this method.
      LayoutPlayerSettingsBinding binding_layoutPlayerSettings = LayoutPlayerSettingsBinding.bind(layoutPlayerSettings);

      id = R.id.lottie_forward;
      LottieAnimationView lottieForward = ViewBindings.findChildViewById(rootView, id);
      if (lottieForward == null) {
        break missingId;
      }

      id = R.id.lottie_loading_player;
      LottieAnimationView lottieLoadingPlayer = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoadingPlayer == null) {
        break missingId;
      }

      id = R.id.lottie_rewind;
      LottieAnimationView lottieRewind = ViewBindings.findChildViewById(rootView, id);
      if (lottieRewind == null) {
        break missingId;
      }

      id = R.id.player_controls_container;
      FrameLayout playerControlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsContainer == null) {
        break missingId;
      }

      id = R.id.player_controls_overlay;
      ConstraintLayout playerControlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsOverlay == null) {
        break missingId;
      }

      id = R.id.player_fragment_container;
      FragmentContainerView playerFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerFragmentContainer == null) {
        break missingId;
      }

      id = R.id.player_genres_info;
      ConstraintLayout playerGenresInfo = ViewBindings.findChildViewById(rootView, id);
      if (playerGenresInfo == null) {
        break missingId;
      }

      id = R.id.player_global_overlay;
      FrameLayout playerGlobalOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerGlobalOverlay == null) {
        break missingId;
      }

      id = R.id.player_iv_play_pause;
      ImageView playerIvPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (playerIvPlayPause == null) {
        break missingId;
      }

      id = R.id.player_iv_replay;
      ImageView playerIvReplay = ViewBindings.findChildViewById(rootView, id);
      if (playerIvReplay == null) {
        break missingId;
      }

      id = R.id.player_loading;
      LinearLayout playerLoading = ViewBindings.findChildViewById(rootView, id);
      if (playerLoading == null) {
        break missingId;
      }

      id = R.id.player_progress_bar;
      SeekBar playerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (playerProgressBar == null) {
        break missingId;
      }

      id = R.id.playerRootFL;
      FrameLayout playerRootFL = ViewBindings.findChildViewById(rootView, id);
      if (playerRootFL == null) {
        break missingId;
      }

      id = R.id.player_skip_btn;
      Button playerSkipBtn = ViewBindings.findChildViewById(rootView, id);
      if (playerSkipBtn == null) {
        break missingId;
      }

      id = R.id.player_subtitle_setting;
      // Same pattern as the settings section: checked for presence here, then bound as a whole.
      View playerSubtitleSetting = ViewBindings.findChildViewById(rootView, id);
      if (playerSubtitleSetting == null) {
        break missingId;
      }
      // Exceptions from this nested bind also bypass the missingId path and reach the caller
      // unchanged.
      PlayerSubtitleSettingBinding binding_playerSubtitleSetting = PlayerSubtitleSettingBinding.bind(playerSubtitleSetting);

      id = R.id.player_tv_current_time;
      TextView playerTvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (playerTvCurrentTime == null) {
        break missingId;
      }

      id = R.id.player_tv_episode_title;
      TextView playerTvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTvEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.player_tv_episodes;
      TextView playerTvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (playerTvEpisodes == null) {
        break missingId;
      }

      id = R.id.player_tv_genre;
      TextView playerTvGenre = ViewBindings.findChildViewById(rootView, id);
      if (playerTvGenre == null) {
        break missingId;
      }

      id = R.id.player_tv_live;
      TextView playerTvLive = ViewBindings.findChildViewById(rootView, id);
      if (playerTvLive == null) {
        break missingId;
      }

      id = R.id.player_tv_quality;
      TextView playerTvQuality = ViewBindings.findChildViewById(rootView, id);
      if (playerTvQuality == null) {
        break missingId;
      }

      id = R.id.player_tv_rating;
      TextView playerTvRating = ViewBindings.findChildViewById(rootView, id);
      if (playerTvRating == null) {
        break missingId;
      }

      id = R.id.player_tv_subtitles;
      TextView playerTvSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (playerTvSubtitles == null) {
        break missingId;
      }

      id = R.id.player_tv_tittle;
      TextView playerTvTittle = ViewBindings.findChildViewById(rootView, id);
      if (playerTvTittle == null) {
        break missingId;
      }

      id = R.id.player_tv_total_time;
      TextView playerTvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (playerTvTotalTime == null) {
        break missingId;
      }

      id = R.id.player_upnext_container;
      ConstraintLayout playerUpnextContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerUpnextContainer == null) {
        break missingId;
      }

      id = R.id.rv_episodes_player;
      RecyclerView rvEpisodesPlayer = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodesPlayer == null) {
        break missingId;
      }

      id = R.id.rv_similar_player;
      RecyclerView rvSimilarPlayer = ViewBindings.findChildViewById(rootView, id);
      if (rvSimilarPlayer == null) {
        break missingId;
      }

      id = R.id.similar_movie_title;
      TextView similarMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (similarMovieTitle == null) {
        break missingId;
      }

      id = R.id.thumbCardView;
      ImageView thumbCardView = ViewBindings.findChildViewById(rootView, id);
      if (thumbCardView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvFree;
      TextView tvFree = ViewBindings.findChildViewById(rootView, id);
      if (tvFree == null) {
        break missingId;
      }

      id = R.id.tv_loading_player;
      TextView tvLoadingPlayer = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingPlayer == null) {
        break missingId;
      }

      id = R.id.txtWatchCount;
      AppCompatTextView txtWatchCount = ViewBindings.findChildViewById(rootView, id);
      if (txtWatchCount == null) {
        break missingId;
      }

      // The cast of rootView is the only type check on the root itself. The two nested sections
      // are passed as their binding objects, not as the raw views found above, and every argument
      // must sit in the constructor's parameter order.
      return new ActivityPlayerBinding((FrameLayout) rootView, btnGoToLive, cardView, cdIconPlay,
          cdUpNextTitle, countLinearLayout, cvPremiumIc, episodeSuggestionTitle,
          episodeSuggestionView, imgWatch, layoutLiveIndicator, binding_layoutPlayerSettings,
          lottieForward, lottieLoadingPlayer, lottieRewind, playerControlsContainer,
          playerControlsOverlay, playerFragmentContainer, playerGenresInfo, playerGlobalOverlay,
          playerIvPlayPause, playerIvReplay, playerLoading, playerProgressBar, playerRootFL,
          playerSkipBtn, binding_playerSubtitleSetting, playerTvCurrentTime, playerTvEpisodeTitle,
          playerTvEpisodes, playerTvGenre, playerTvLive, playerTvQuality, playerTvRating,
          playerTvSubtitles, playerTvTittle, playerTvTotalTime, playerUpnextContainer,
          rvEpisodesPlayer, rvSimilarPlayer, similarMovieTitle, thumbCardView, title, tvFree,
          tvLoadingPlayer, txtWatchCount);
    }
    // Reached only through a break, so id is the first lookup that returned null; getResourceName
    // turns the integer into a readable package:type/entry name so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding escapes: the constructor never ran, so the caller gets only this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
