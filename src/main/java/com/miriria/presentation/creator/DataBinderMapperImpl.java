/*
 * Turns an inflated layout root into its typed binding object for 24 creator and editor layouts,
 * and lists the mappers from other packages. A static table first maps each layout resource id to
 * a small code from 1 to 24. getDataBinder looks the id up, requires the root view to carry a tag,
 * and switches on the code. Each case accepts only the one tag string tied to its layout and
 * builds the matching binding from the component and view; any other tag throws. Ids absent from
 * the table yield null, and the array overload yields null on every path that does not throw.
 */
package com.miriria.presentation.creator;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import uo.LayoutIds;

import v80.TextFormatter;

import vo.AddMusicFragmentBinding;
import vo.AutoSuggestionAdapterItemBinding;
import vo.ContentItemAddButtonLayoutBinding;
import vo.CreatorDialogBinding;
import vo.CreatorTabFragmentBinding;
import vo.CreatorVerticalBinding;
import vo.CropImageFragmentBinding;
import vo.DialogItemviewBinding;
import vo.DialogItemviewVerticalBinding;
import vo.EditCoverActivityBinding;
import vo.EditCoverSheetBinding;
import vo.EditorFragmentBinding;
import vo.MusicItemviewBinding;
import vo.PostVideoFragmentBinding;
import vo.PostVideoSuccessBinding;
import vo.PostVideoVerticalFragmentBinding;
import vo.ProgressDialogBinding;
import vo.SelectTextPostFragmentBinding;
import vo.SquareBinding;
import vo.TagFriendDialogBinding;
import vo.TagFriendDialogVerticalBinding;
import vo.TrimmerVerticalBinding;
import vo.VerticalContentItemAddButtonLayoutBinding;
import vo.WebviewFragmentBinding;

/**
 * Holds no instance state; every lookup goes through the static layoutCodes table, so all
 * instances behave the same.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  // Maps layout resource ids to the local codes switched on below.
  public static final SparseIntArray layoutCodes = new SparseIntArray(24);

  static {
    // Codes start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
    // treats 0 as not one of this mapper's layouts. Each code must be unique and must have a
    // matching case in the switch, or a lookup for that layout falls through to null.
    layoutCodes.put(LayoutIds.MIRIRIA_FRAGMENT_POST_VIDEO_SUCCESS, 1);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_ACTIVITY_EDIT_COVER, 2);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_AUTO_SUGGESTION_ADAPTER_ITEM, 3);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_CONTENT_ITEM_ADD_BUTTON_LAYOUT, 4);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_DIALOG, 5);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_DIALOG_ITEMVIEW, 6);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_DIALOG_ITEMVIEW_VERTICAL, 7);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_EDIT_COVER_SHEET, 8);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_ADD_MUSIC, 9);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_CREATOR_TAB, 10);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_CROP_IMAGE, 11);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_POST_VIDEO, 12);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_POST_VIDEO_VERTICAL, 13);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_FRAGMENT_SELECT_TEXT_POST, 14);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_MUSIC_ITEMVIEW, 15);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_PROGRESS_DIALOG, 16);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_SQUARE, 17);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_TAG_FRIEND_DIALOG, 18);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_TAG_FRIEND_DIALOG_VERTICAL, 19);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_TRIMMER_VERTICAL, 20);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_VERTICAL, 21);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_VERTICAL_CONTENT_ITEM_ADD_BUTTON_LAYOUT, 22);
    layoutCodes.put(LayoutIds.PLUS_SAW_CREATOR_WEBVIEW_FRAGMENT, 23);
    // There are twenty-four entries, matching the initial capacity above. That capacity only sizes
    // the first allocation, so a 25th put with a new code and case would still work.
    layoutCodes.put(LayoutIds.PLUS_SAW_EDITOR_FRAGMENT, 24);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // There are eleven mappers, matching the capacity passed to the ArrayList. Neither
    // getDataBinder overload in this class consults them; they are only handed back to the caller.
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
    result.add(new com.miriria.videoeditor.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: an id never put into layoutCodes gets 0, skips the whole block and returns null
    // below, while MIRIRIA_FRAGMENT_POST_VIDEO_SUCCESS gets 1 and enters case 1.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong here, so an untagged root for some
      // other layout still gets null instead of an exception.
      final Object tag = view.getTag();
      // A recognised layout whose root has no tag is an error rather than a miss, because the
      // switch cannot choose a binding without a tag to compare.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with one fixed "layout/<name>_0" string. Because equals is
      // called on the literal, a tag that is not a String just fails the match instead of throwing
      // a cast error.
      switch(localizedLayoutId) {
        case  1: {
          // Trace for code 1: a root tagged "layout/miriria_fragment_post_video_success_0" yields
          // a new PostVideoSuccessBinding. The same layout id with any other tag, such as another
          // layout's string, reaches the throw below.
          if("layout/miriria_fragment_post_video_success_0".equals(tag)) {
            return new PostVideoSuccessBinding(bindingComponent, view);
          }
          // The message comes from TextFormatter.format, given a fixed prefix naming the expected
          // layout and the tag actually found. This lets a caller tell a mismatched view from an
          // unknown id, which returns null instead.
          throw new IllegalArgumentException(TextFormatter.format("The tag for miriria_fragment_post_video_success is invalid. Received: ", tag));
        }
        case  2: {
          if("layout/plus_saw_creator_activity_edit_cover_0".equals(tag)) {
            return new EditCoverActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_activity_edit_cover is invalid. Received: ", tag));
        }
        case  3: {
          if("layout/plus_saw_creator_auto_suggestion_adapter_item_0".equals(tag)) {
            return new AutoSuggestionAdapterItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_auto_suggestion_adapter_item is invalid. Received: ", tag));
        }
        case  4: {
          if("layout/plus_saw_creator_content_item_add_button_layout_0".equals(tag)) {
            return new ContentItemAddButtonLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_content_item_add_button_layout is invalid. Received: ", tag));
        }
        case  5: {
          if("layout/plus_saw_creator_dialog_0".equals(tag)) {
            return new CreatorDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_dialog is invalid. Received: ", tag));
        }
        case  6: {
          if("layout/plus_saw_creator_dialog_itemview_0".equals(tag)) {
            return new DialogItemviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_dialog_itemview is invalid. Received: ", tag));
        }
        // Code 7 is distinct from code 6. A root tagged for plus_saw_creator_dialog_itemview but
        // passed with the vertical layout id throws here rather than producing either binding.
        case  7: {
          if("layout/plus_saw_creator_dialog_itemview_vertical_0".equals(tag)) {
            return new DialogItemviewVerticalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_dialog_itemview_vertical is invalid. Received: ", tag));
        }
        case  8: {
          if("layout/plus_saw_creator_edit_cover_sheet_0".equals(tag)) {
            return new EditCoverSheetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_edit_cover_sheet is invalid. Received: ", tag));
        }
        case  9: {
          if("layout/plus_saw_creator_fragment_add_music_0".equals(tag)) {
            return new AddMusicFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_add_music is invalid. Received: ", tag));
        }
        case  10: {
          if("layout/plus_saw_creator_fragment_creator_tab_0".equals(tag)) {
            return new CreatorTabFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_creator_tab is invalid. Received: ", tag));
        }
        case  11: {
          if("layout/plus_saw_creator_fragment_crop_image_0".equals(tag)) {
            return new CropImageFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_crop_image is invalid. Received: ", tag));
        }
        case  12: {
          if("layout/plus_saw_creator_fragment_post_video_0".equals(tag)) {
            return new PostVideoFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_post_video is invalid. Received: ", tag));
        }
        case  13: {
          if("layout/plus_saw_creator_fragment_post_video_vertical_0".equals(tag)) {
            return new PostVideoVerticalFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_post_video_vertical is invalid. Received: ", tag));
        }
        case  14: {
          if("layout/plus_saw_creator_fragment_select_text_post_0".equals(tag)) {
            return new SelectTextPostFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_fragment_select_text_post is invalid. Received: ", tag));
        }
        case  15: {
          if("layout/plus_saw_creator_music_itemview_0".equals(tag)) {
            return new MusicItemviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_music_itemview is invalid. Received: ", tag));
        }
        case  16: {
          if("layout/plus_saw_creator_progress_dialog_0".equals(tag)) {
            return new ProgressDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_progress_dialog is invalid. Received: ", tag));
        }
        case  17: {
          if("layout/plus_saw_creator_square_0".equals(tag)) {
            return new SquareBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_square is invalid. Received: ", tag));
        }
        case  18: {
          if("layout/plus_saw_creator_tag_friend_dialog_0".equals(tag)) {
            return new TagFriendDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_tag_friend_dialog is invalid. Received: ", tag));
        }
        case  19: {
          if("layout/plus_saw_creator_tag_friend_dialog_vertical_0".equals(tag)) {
            return new TagFriendDialogVerticalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_tag_friend_dialog_vertical is invalid. Received: ", tag));
        }
        case  20: {
          if("layout/plus_saw_creator_trimmer_vertical_0".equals(tag)) {
            return new TrimmerVerticalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_trimmer_vertical is invalid. Received: ", tag));
        }
        // As in every case, the layout id picks the case and the tag must then agree with it. Both
        // must refer to plus_saw_creator_vertical for a CreatorVerticalBinding to be built.
        case  21: {
          if("layout/plus_saw_creator_vertical_0".equals(tag)) {
            return new CreatorVerticalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_vertical is invalid. Received: ", tag));
        }
        case  22: {
          if("layout/plus_saw_creator_vertical_content_item_add_button_layout_0".equals(tag)) {
            return new VerticalContentItemAddButtonLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_vertical_content_item_add_button_layout is invalid. Received: ", tag));
        }
        case  23: {
          if("layout/plus_saw_creator_webview_fragment_0".equals(tag)) {
            return new WebviewFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_creator_webview_fragment is invalid. Received: ", tag));
        }
        // Code 24 is the last entry. A new layout needs its own case with the same shape: return
        // the binding on the exact tag, otherwise throw.
        case  24: {
          if("layout/plus_saw_editor_fragment_0".equals(tag)) {
            return new EditorFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException(TextFormatter.format("The tag for plus_saw_editor_fragment is invalid. Received: ", tag));
        }
      }
    }
    // Reached only when the id is missing from layoutCodes, or when a code has no case in the
    // switch. Every matched case either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before the table lookup, so views[0] below is never read
    // from an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. For a known id, a missing tag throws just as in the
      // single-view overload, while other views' tags are never checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that passes the tag check ends here, so this overload returns null for known and
    // unknown ids alike. It never constructs a binding.
    return null;
  }
}
