// The social SDK's resources (src/main/res/*/social*.xml and the layouts named here). Hand-written like
// tv/garrorel/app/R.java: a name that R.java also lists keeps R.java's id, the others use ids R.java does
// not use. The build pins these ids through its generated public.xml.
package res;

public final class R {
    public static final class color {
        public static final int status_bar = 0x7f060f00;
        public static final int miriria_primary = 0x7f060f01;
        public static final int miriria_background = 0x7f060f02;
        public static final int miriria_text = 0x7f060f03;
        // social-profile
        public static final int colorLink = 0x7f060f80;
        public static final int colorDisabled = 0x7f060f81;
        public static final int colorEnabled = 0x7f060f82;
        public static final int button_text_disabled = 0x7f060f83;
        public static final int button_text_enabled = 0x7f060f84;
        public static final int app_black_100 = 0x7f060f85;
    }
    public static final class string {
        public static final int login_url = 0x7f120f00;
        public static final int about_us = 0x7f120f01;
        public static final int privacy_policy = 0x7f120f02;
        public static final int terms_conditions = 0x7f120f03;
        public static final int edit_comment = 0x7f120f04;
        public static final int login = 0x7f120f05;
        public static final int login_with_redirect = 0x7f120f06;
        public static final int close = 0x7f120f07;
        public static final int save = 0x7f120f08;
        public static final int video_unavailable = 0x7f120f09;
        public static final int video_expired = 0x7f120f0a;
        public static final int video_region_restricted = 0x7f120f0b;
        public static final int video_deleted = 0x7f120f0c;
        public static final int video_not_found = 0x7f120f0d;
        public static final int error_generic = 0x7f120f0e;
        public static final int error_network = 0x7f120f0f;
        public static final int no_videos = 0x7f120f10;
        public static final int share = 0x7f120f11;
        public static final int earn_points_title = 0x7f120f12;
        public static final int points_value = 0x7f120f13;
        public static final int deeplink_my_profile = 0x7f120f14;
        public static final int deeplink_user_profile = 0x7f120f15;
        public static final int messages_title = 0x7f120f16;
        public static final int ok = 0x7f12015d;
        // social-profile
        public static final int settings_title = 0x7f120f80;
        public static final int version = 0x7f120f81;
        public static final int help = 0x7f120f82;
        public static final int no_internet = 0x7f120f83;
        public static final int terms_and_conditions = 0x7f120f84;
        public static final int logout_message = 0x7f120f85;
        public static final int logout_confirm = 0x7f120f86;
        public static final int logout_cancel = 0x7f120f87;
        public static final int deeplink_login = 0x7f120f88;
        public static final int deeplink_feed = 0x7f120f89;
        public static final int logout_title = 0x7f120f8a;
        public static final int delete_account = 0x7f120f8b;
        public static final int share_profile = 0x7f120f8c;
        public static final int facebook = 0x7f120f8d;
        public static final int app_version = 0x7f120f8e;
        public static final int title = 0x7f120f8f;
        public static final int termsAndConditionsText = 0x7f120f90;
        public static final int fieldRequired = 0x7f120f91;
        public static final int passwordMismatch = 0x7f120f92;
        public static final int successMessage = 0x7f120f93;
        public static final int failureMessage = 0x7f120f94;
        public static final int incorrectPassword = 0x7f120f95;
        public static final int genericError = 0x7f120f96;
        public static final int password_too_short = 0x7f120f97;
        public static final int blocked_accounts = 0x7f120f98;
        public static final int something_went_wrong = 0x7f120f99;
        public static final int unblock_dialog_message = 0x7f120f9a;
        public static final int unblock = 0x7f120f9b;
        public static final int cancel = 0x7f120f9c;
        public static final int user_unblocked = 0x7f120f9d;
        public static final int unblock_user_title_prefix = 0x7f120f9e;
        public static final int unblock_user_title_suffix = 0x7f120f9f;
        public static final int no_blocked_accounts = 0x7f120fa0;
        public static final int forgot_password_title = 0x7f120fa1;
        public static final int email_required = 0x7f120fa2;
        public static final int submit = 0x7f120fa3;
        public static final int old_password = 0x7f120fa4;
        public static final int new_password = 0x7f120fa5;
        public static final int confirm_password = 0x7f120fa6;
        public static final int email_hint = 0x7f120fa7;
        public static final int error_camera_permission = 0x7f120fa8;
        public static final int edit_profile_label = 0x7f120fa9;
        public static final int discard_change_title = 0x7f120faa;
        public static final int dialog_cancel = 0x7f120fab;
        public static final int dialog_exit = 0x7f120fac;
        public static final int error_name = 0x7f120fad;
        public static final int atleast_three_char_name = 0x7f120fae;
        public static final int error_name_validation = 0x7f120faf;
        public static final int name_validation = 0x7f120fb0;
        public static final int error_user_name = 0x7f120fb1;
        public static final int error_bio = 0x7f120fb2;
        public static final int username_exists_message = 0x7f120fb3;
        public static final int toast_profile_photo_success_message = 0x7f120fb4;
        public static final int uploading_text = 0x7f120fb5;
        public static final int error_api = 0x7f120fb6;
        public static final int error_title = 0x7f120fb7;
        public static final int got_it = 0x7f120fb8;
        public static final int permission_denied = 0x7f120fb9;
        public static final int username_available = 0x7f120fba;
        public static final int hide_keyboard = 0x7f120fbb;
    }
    public static final class layout {
        public static final int login_dialog = 0x7f0e0f00;
        public static final int activity_web_view = 0x7f0e0f01;
        public static final int activity_edit_comment = 0x7f0e0f02;
        public static final int layout_miriria_toolbar_b = 0x7f0e0f03;
        public static final int layout_miriria_toolbar_default = 0x7f0e0f04;
        public static final int layout_miriria_toolbar = 0x7f0e0f05;
        public static final int activity_timeline_vertical = 0x7f0e0f06;
        public static final int item_feed_video = 0x7f0e0f07;
        public static final int activity_all_categories = 0x7f0e0f08;
        public static final int activity_challenges_see = 0x7f0e0f09;
        public static final int activity_hashtag_see = 0x7f0e0f0a;
        public static final int fragment_rail_list = 0x7f0e0f0b;
        public static final int item_rail_entry = 0x7f0e0f0c;
        public static final int notification = 0x7f0e0f0d;
        public static final int sound_activity = 0x7f0e0f0e;
        public static final int activity_challenges_detail = 0x7f0e0f0f;
        public static final int activity_board = 0x7f0e0f10;
        public static final int hashtag_detail = 0x7f0e0f11;
        public static final int activity_timeline = 0x7f0e0f12;
        public static final int earn_points = 0x7f0e0f13;
        public static final int item_earn_point = 0x7f0e0f14;
        public static final int activity_rewards = 0x7f0e0f15;
        public static final int activity_profile_dm = 0x7f0e0f16;
        // social-profile
        public static final int activity_profile = 0x7f0e0f80;
        public static final int fragment_settings = 0x7f0e0f81;
        public static final int fragment_web_view = 0x7f0e0f82;
        public static final int fragment_blocked_accounts = 0x7f0e0f83;
        public static final int item_blocked_user = 0x7f0e0f84;
        public static final int change_password = 0x7f0e0f85;
        public static final int fragment_forgot_password = 0x7f0e0f86;
        public static final int fragment_profile_edit = 0x7f0e0f87;
    }
    public static final class xml {
        // social-profile
        public static final int profile_graph = 0x7f160f80;
    }
    /** Navigation graphs: aapt v1 takes no res/navigation, so each graph is an xml resource (R.xml). */
    public static final class navigation {
        public static final int profile_graph = xml.profile_graph;
    }
    public static final class id {
        public static final int login_with_redirect_button = 0x7f0b0f00;
        public static final int login_button = 0x7f0b02a0;
        public static final int close_button = 0x7f0b0f01;
        public static final int toolbar = 0x7f0b0f02;
        public static final int back_button = 0x7f0b0f03;
        public static final int share_button = 0x7f0b0f04;
        public static final int filter_button = 0x7f0b0f05;
        public static final int title_text = 0x7f0b0f06;
        public static final int web_view = 0x7f0b0f07;
        public static final int progress_view = 0x7f0b0f08;
        public static final int comment_input = 0x7f0b0f09;
        public static final int profile_image = 0x7f0b0f0a;
        public static final int save_button = 0x7f0b0f0b;
        public static final int toolbar_container = 0x7f0b0f0c;
        public static final int constraintLayoutStart = 0x7f0b0f0d;
        public static final int custom_toolbar_header_image = 0x7f0b0f0e;
        public static final int goBack = 0x7f0b0f0f;
        public static final int header_text = 0x7f0b0f10;
        public static final int swipe_refresh = 0x7f0b0f11;
        public static final int content_layout = 0x7f0b0f12;
        public static final int pager = 0x7f0b0f13;
        public static final int empty_text = 0x7f0b0f14;
        public static final int error_view = 0x7f0b0f15;
        public static final int progress = 0x7f0b03a7;
        public static final int player_view = 0x7f0b0f16;
        public static final int video_title = 0x7f0b0f17;
        public static final int like_button = 0x7f0b0f18;
        public static final int fragment_container = 0x7f0b01b8;
        public static final int rail_list = 0x7f0b0f19;
        public static final int notification_fragment = 0x7f0b0f1a;
        public static final int sound_fragment = 0x7f0b0f1b;
        public static final int challenges_fragment = 0x7f0b0f1c;
        public static final int board_fragment = 0x7f0b0f1d;
        public static final int hashtag_fragment = 0x7f0b0f1e;
        public static final int header_bar = 0x7f0b0f1f;
        public static final int header_action = 0x7f0b0f20;
        public static final int points_text = 0x7f0b0f21;
        public static final int nav_host_fragment = 0x7f0b0f22;
        public static final int message_bar = 0x7f0b0f23;
        // social-profile
        public static final int moreFragment = 0x7f0b0f80;
        public static final int editProfileFragment = 0x7f0b0f81;
        public static final int followersFollowingFragment = 0x7f0b0f82;
        public static final int profileFragment = 0x7f0b0f83;
        public static final int webViewFragment = 0x7f0b0f84;
        public static final int deleteAccountsFragment = 0x7f0b0f85;
        public static final int blockedAccountsFragment = 0x7f0b0f86;
        public static final int changePasswordFragment = 0x7f0b0f87;
        public static final int forgotPasswordFragment = 0x7f0b0f88;
        public static final int linkedAccountsFragment = 0x7f0b0f89;
        public static final int action_to_web_view = 0x7f0b0f8a;
        public static final int action_to_share = 0x7f0b0f8b;
        public static final int action_to_feedback = 0x7f0b0f8c;
        public static final int action_settings_to_delete_account = 0x7f0b0f8d;
        public static final int settings_root = 0x7f0b0f8e;
        public static final int logout_button = 0x7f0b0f8f;
        public static final int version_text = 0x7f0b0f90;
        public static final int facebook_option = 0x7f0b0f91;
        public static final int facebook_divider = 0x7f0b0f92;
        public static final int terms_option = 0x7f0b0f93;
        public static final int terms_divider = 0x7f0b0f94;
        public static final int privacy_option = 0x7f0b0f95;
        public static final int privacy_divider = 0x7f0b0f96;
        public static final int help_option = 0x7f0b0f97;
        public static final int help_divider = 0x7f0b0f98;
        public static final int share_option = 0x7f0b0f99;
        public static final int delete_account_option = 0x7f0b0f9a;
        public static final int toolbar_layout = 0x7f0b0f9b;
        public static final int progress_layout = 0x7f0b0f9c;
        public static final int shimmer_layout = 0x7f0b0f9d;
        public static final int unblock_button = 0x7f0b0f9e;
        public static final int submit_button = 0x7f0b0f9f;
        public static final int terms_text = 0x7f0b0fa0;
        public static final int old_password_input = 0x7f0b0fa1;
        public static final int old_password_error = 0x7f0b0fa2;
        public static final int new_password_input = 0x7f0b0fa3;
        public static final int new_password_error = 0x7f0b0fa4;
        public static final int confirm_password_input = 0x7f0b0fa5;
        public static final int confirm_password_error = 0x7f0b0fa6;
        public static final int email_input = 0x7f0b0fa7;
        public static final int profile_upload = 0x7f0b0fa8;
        public static final int name_input = 0x7f0b0fa9;
        public static final int name_count = 0x7f0b0faa;
        public static final int user_name_input = 0x7f0b0fab;
        public static final int user_name_count = 0x7f0b0fac;
        public static final int user_name_progress = 0x7f0b0fad;
        public static final int user_name_valid = 0x7f0b0fae;
        public static final int user_name_error_layout = 0x7f0b0faf;
        public static final int user_name_error = 0x7f0b0fb0;
        public static final int bio_input = 0x7f0b0fb1;
        public static final int bio_count = 0x7f0b0fb2;
        public static final int keyboard_button = 0x7f0b0fb3;
    }
}
