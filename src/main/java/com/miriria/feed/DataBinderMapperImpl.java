/*
 * Resolves data bindings for the feed module's 27 layouts, using the same two-step lookup
 * throughout. The static block gives each FeedLayouts resource ID a case number from 1 to 27.
 * getDataBinder(View) converts the requested ID into that number, demands a non-null root tag, and
 * compares it with the expected tag text for that case before constructing the binding. A wrong
 * tag throws IllegalArgumentException, while an ID missing from the table returns null so the
 * data-binding framework can ask other mappers, such as the eleven from collectDependencies.
 */
package com.miriria.feed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import feedbinding.FeedAdGamBinding;
import feedbinding.FeedAdmobBinding;
import feedbinding.FeedAdmobNativeBinding;
import feedbinding.FeedCoachMarkBinding;
import feedbinding.FeedCommentBottomSheetLayoutBinding;
import feedbinding.FeedEditDeleteSheetBinding;
import feedbinding.FeedExoplayerControlNewViewBinding;
import feedbinding.FeedFullPlayerBinding;
import feedbinding.FeedLayoutFeedBinding;
import feedbinding.FeedLayoutTimelineBinding;
import feedbinding.FeedMoreOptionSheetBinding;
import feedbinding.FeedNativeAdsVerticalBinding;
import feedbinding.FeedPlayerFragmentArBinding;
import feedbinding.FeedPlayerFragmentBinding;
import feedbinding.FeedReportOptionBinding;
import feedbinding.FeedRepostVideoBinding;
import feedbinding.FeedSquareFragmentPlayerBinding;
import feedbinding.FeedTimelineVideoItemBinding;
import feedbinding.FeedToolBarBinding;
import feedbinding.FeedTopProfileItemBinding;
import feedbinding.FeedTopVideoItemBinding;
import feedbinding.FeedVerticalCommentItemBinding;
import feedbinding.FeedVerticalCommentReplyItemBinding;
import feedbinding.FeedVerticalFeedFragmentBinding;
import feedbinding.FeedVerticalRightOptionBinding;
import feedbinding.FeedVerticalTimelineActivityBinding;
import feedbinding.FeedVideoDetailsBinding;
import feedbinding.FragmentFollowingBinding;

import feedlayout.FeedLayouts;

import java.util.ArrayList;
import java.util.List;

import strings.StringConcat;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Capacity 27 matches the 27 puts below. Values act as case labels, so each must be unique,
   * above 0 and present as a case in getDataBinder, since 0 is read as missing.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(27);

  static {
    // Example: FeedLayouts.fragment_following is stored as 1, so a request for it reaches case 1
    // and needs the tag layout/fragment_following_0.
    layoutIds.put(FeedLayouts.fragment_following, 1);
    layoutIds.put(FeedLayouts.feed_ad_gam, 2);
    layoutIds.put(FeedLayouts.feed_admob, 3);
    layoutIds.put(FeedLayouts.feed_admob_native, 4);
    layoutIds.put(FeedLayouts.feed_edit_delete_sheet, 5);
    layoutIds.put(FeedLayouts.feed_report_option, 6);
    layoutIds.put(FeedLayouts.feed_repost_video, 7);
    layoutIds.put(FeedLayouts.feed_vertical_right_option, 8);
    // From this entry on, the expected tags use a different prefix from cases 2 to 8; the tag
    // literal in the matching case, not the field name here, is what must agree with the view's
    // tag.
    layoutIds.put(FeedLayouts.feed_coach_mark, 9);
    layoutIds.put(FeedLayouts.feed_comment_bottom_sheet_layout, 10);
    layoutIds.put(FeedLayouts.feed_exoplayer_control_new_view, 11);
    layoutIds.put(FeedLayouts.feed_full_player, 12);
    layoutIds.put(FeedLayouts.feed_layout_feed, 13);
    layoutIds.put(FeedLayouts.feed_layout_timeline, 14);
    layoutIds.put(FeedLayouts.feed_more_option_sheet, 15);
    layoutIds.put(FeedLayouts.feed_native_ads_vertical, 16);
    // Index 17 is the only case that accepts two tags and can return two different binding
    // classes.
    layoutIds.put(FeedLayouts.feed_player_fragment, 17);
    layoutIds.put(FeedLayouts.feed_square_fragment_player, 18);
    layoutIds.put(FeedLayouts.feed_timeline_video_item, 19);
    layoutIds.put(FeedLayouts.feed_tool_bar, 20);
    layoutIds.put(FeedLayouts.feed_top_profile_item, 21);
    layoutIds.put(FeedLayouts.feed_top_video_item, 22);
    layoutIds.put(FeedLayouts.feed_vertical_comment_item, 23);
    layoutIds.put(FeedLayouts.feed_vertical_comment_reply_item, 24);
    layoutIds.put(FeedLayouts.feed_vertical_feed_fragment, 25);
    layoutIds.put(FeedLayouts.feed_vertical_timeline_activity, 26);
    // A new layout needs both a put with the next free number, 28, and a matching case. A put
    // without a case would check the view's tag and then return null for that layout.
    layoutIds.put(FeedLayouts.feed_video_details, 27);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 11 matches the mappers added: the same ten the direct-message mapper lists, plus
    // the validation mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.app.usecase.DataBinderMapperImpl());
    result.add(new com.miriria.base.presentation.DataBinderMapperImpl());
    result.add(new com.miriria.config.DataBinderMapperImpl());
    result.add(new com.miriria.core.DataBinderMapperImpl());
    result.add(new com.miriria.data.DataBinderMapperImpl());
    result.add(new com.miriria.data.network.DataBinderMapperImpl());
    result.add(new com.miriria.data.persistence.DataBinderMapperImpl());
    result.add(new com.miriria.domain.DataBinderMapperImpl());
    result.add(new com.miriria.presentation.DataBinderMapperImpl());
    result.add(new com.miriria.validation.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: a layoutId equal to FeedLayouts.feed_tool_bar yields 20 and lands in case 20; a
    // layoutId from another module yields 0 and returns null without reading the view's tag.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the ID is known to belong here, so views from other modules
      // never need to carry one for this mapper.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Matching is exact text equality with the literal as receiver, so a tag that is not a
          // String, or that differs in case or suffix, falls through to the throw.
          if("layout/fragment_following_0".equals(tag)) {
            return new FragmentFollowingBinding(bindingComponent, view);
          }
          // The message is built by StringConcat.concat from the fixed text and the received tag,
          // so the rejected value appears in the exception.
          throw new IllegalArgumentException(StringConcat.concat("The tag for fragment_following is invalid. Received: ", tag));
        }
        case  2: {
          // The tag text decides the match, and the literal expected for the feed_ad_gam entry
          // carries a prefix that the field name lacks.
          if("layout/miriria_feed_ad_gam_0".equals(tag)) {
            return new FeedAdGamBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_ad_gam is invalid. Received: ", tag));
        }
        case  3: {
          // The two ad layouts at 3 and 4 differ only by the _native part of their tags, and exact
          // comparison stops one from being accepted for the other.
          if("layout/miriria_feed_admob_0".equals(tag)) {
            return new FeedAdmobBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_admob is invalid. Received: ", tag));
        }
        case  4: {
          if("layout/miriria_feed_admob_native_0".equals(tag)) {
            return new FeedAdmobNativeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_admob_native is invalid. Received: ", tag));
        }
        case  5: {
          if("layout/miriria_feed_edit_delete_sheet_0".equals(tag)) {
            return new FeedEditDeleteSheetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_edit_delete_sheet is invalid. Received: ", tag));
        }
        case  6: {
          if("layout/miriria_feed_report_option_0".equals(tag)) {
            return new FeedReportOptionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_report_option is invalid. Received: ", tag));
        }
        case  7: {
          if("layout/miriria_feed_repost_video_0".equals(tag)) {
            return new FeedRepostVideoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_repost_video is invalid. Received: ", tag));
        }
        case  8: {
          if("layout/miriria_feed_vertical_right_option_0".equals(tag)) {
            return new FeedVerticalRightOptionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for miriria_feed_vertical_right_option is invalid. Received: ", tag));
        }
        case  9: {
          // Cases 9 to 27 all expect tags with a second prefix, different from the one used in
          // cases 2 to 8.
          if("layout/plus_saw_feed_coach_mark_0".equals(tag)) {
            return new FeedCoachMarkBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_coach_mark is invalid. Received: ", tag));
        }
        case  10: {
          if("layout/plus_saw_feed_comment_bottom_sheet_layout_0".equals(tag)) {
            return new FeedCommentBottomSheetLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_comment_bottom_sheet_layout is invalid. Received: ", tag));
        }
        case  11: {
          if("layout/plus_saw_feed_exoplayer_control_new_view_0".equals(tag)) {
            return new FeedExoplayerControlNewViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_exoplayer_control_new_view is invalid. Received: ", tag));
        }
        case  12: {
          if("layout/plus_saw_feed_full_player_0".equals(tag)) {
            return new FeedFullPlayerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_full_player is invalid. Received: ", tag));
        }
        case  13: {
          if("layout/plus_saw_feed_layout_feed_0".equals(tag)) {
            return new FeedLayoutFeedBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_layout_feed is invalid. Received: ", tag));
        }
        case  14: {
          if("layout/plus_saw_feed_layout_timeline_0".equals(tag)) {
            return new FeedLayoutTimelineBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_layout_timeline is invalid. Received: ", tag));
        }
        case  15: {
          if("layout/plus_saw_feed_more_option_sheet_0".equals(tag)) {
            return new FeedMoreOptionSheetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_more_option_sheet is invalid. Received: ", tag));
        }
        case  16: {
          if("layout/plus_saw_feed_native_ads_vertical_0".equals(tag)) {
            return new FeedNativeAdsVerticalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_native_ads_vertical is invalid. Received: ", tag));
        }
        case  17: {
          // This layout has a separate variant for the "ar" qualifier.
          if("layout/plus_saw_feed_player_fragment_0".equals(tag)) {
            // Case 17 returns one of two binding classes depending only on the tag, so the layout
            // ID alone does not tell a caller which class it receives.
            return new FeedPlayerFragmentBinding(bindingComponent, view);
          }
          // This test runs only after the plain layout/ tag fails; a tag under layout-ar/ gets
          // FeedPlayerFragmentArBinding, and any other tag, even with the right name, throws
          // below.
          if("layout-ar/plus_saw_feed_player_fragment_0".equals(tag)) {
            return new FeedPlayerFragmentArBinding(bindingComponent, view);
          }
          // The message names only the base layout, whichever folder prefix the rejected tag
          // carried.
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_player_fragment is invalid. Received: ", tag));
        }
        case  18: {
          if("layout/plus_saw_feed_square_fragment_player_0".equals(tag)) {
            return new FeedSquareFragmentPlayerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_square_fragment_player is invalid. Received: ", tag));
        }
        case  19: {
          if("layout/plus_saw_feed_timeline_video_item_0".equals(tag)) {
            return new FeedTimelineVideoItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_timeline_video_item is invalid. Received: ", tag));
        }
        case  20: {
          // Example: a view tagged exactly with this literal becomes a FeedToolBarBinding; the
          // same name under the prefix used in cases 2 to 8 does not match and throws here with
          // that tag in the message.
          if("layout/plus_saw_feed_tool_bar_0".equals(tag)) {
            return new FeedToolBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_tool_bar is invalid. Received: ", tag));
        }
        case  21: {
          if("layout/plus_saw_feed_top_profile_item_0".equals(tag)) {
            return new FeedTopProfileItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_top_profile_item is invalid. Received: ", tag));
        }
        case  22: {
          if("layout/plus_saw_feed_top_video_item_0".equals(tag)) {
            return new FeedTopVideoItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_top_video_item is invalid. Received: ", tag));
        }
        case  23: {
          if("layout/plus_saw_feed_vertical_comment_item_0".equals(tag)) {
            return new FeedVerticalCommentItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_vertical_comment_item is invalid. Received: ", tag));
        }
        case  24: {
          // Item and reply comment views are told apart by their indexes, 23 and 24, so swapping
          // those two puts would send each view into the other's tag check and throw.
          if("layout/plus_saw_feed_vertical_comment_reply_item_0".equals(tag)) {
            return new FeedVerticalCommentReplyItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_vertical_comment_reply_item is invalid. Received: ", tag));
        }
        case  25: {
          if("layout/plus_saw_feed_vertical_feed_fragment_0".equals(tag)) {
            return new FeedVerticalFeedFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_vertical_feed_fragment is invalid. Received: ", tag));
        }
        case  26: {
          if("layout/plus_saw_feed_vertical_timeline_activity_0".equals(tag)) {
            return new FeedVerticalTimelineActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_vertical_timeline_activity is invalid. Received: ", tag));
        }
        case  27: {
          // Last case of the table. The switch has no default, so an index with no case leaves the
          // switch and returns null below.
          if("layout/plus_saw_feed_video_details_0".equals(tag)) {
            return new FeedVideoDetailsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(StringConcat.concat("The tag for plus_saw_feed_video_details is invalid. Received: ", tag));
        }
      }
    }
    // Reached for IDs absent from layoutIds; since every case returns or throws, a known index
    // arrives here only if it has no case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for feed layouts; no case here binds
      // several views, so even a valid tag ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
