/*
 * Resolves data bindings for the direct-message module's eight layouts. The static block maps each
 * DmLayouts resource ID to an index from 1 to 8. getDataBinder(View) turns the requested ID into
 * that index, requires the root view's tag, and builds the binding class whose exact tag text
 * matches, throwing when the tag is wrong. Any ID outside the table yields null, which tells the
 * data-binding framework to try another mapper, such as those from collectDependencies.
 */
package com.miriria.directmessage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dmbinding.DmReportUserDialogBinding;
import dmbinding.DmReportUserOptionItemBinding;
import dmbinding.FragmentChatBinding;
import dmbinding.FragmentMessageListBinding;
import dmbinding.ItemChatMeBinding;
import dmbinding.ItemChatOtherBinding;
import dmbinding.MessageListBinding;
import dmbinding.MoreSheetBinding;

import dmlayout.DmLayouts;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource IDs and values are case numbers. A value must stay above 0 because
   * get returns 0 for a missing key, and a repeated key would let the later put replace the
   * earlier one.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(8);

  static {
    layoutIds.put(DmLayouts.fragment_chat, 1);
    layoutIds.put(DmLayouts.fragment_message_list, 2);
    layoutIds.put(DmLayouts.dm_report_user_dialog, 3);
    layoutIds.put(DmLayouts.dm_report_user_option_item, 4);
    layoutIds.put(DmLayouts.item_chat_me, 5);
    layoutIds.put(DmLayouts.item_chat_other, 6);
    layoutIds.put(DmLayouts.more_sheet, 7);
    layoutIds.put(DmLayouts.message_list, 8);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is rebuilt on every call, with capacity 10 matching the ten mappers added,
    // including the network, persistence and domain mappers shown in this document.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(10);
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
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: a layoutId equal to DmLayouts.more_sheet gives 7 and reaches case 7; an ID not put
    // above gives 0 and falls through to return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The literal is the receiver of equals, so a tag that is not a String, or a String with
          // any other text, fails the match and reaches the throw.
          if("layout/fragment_chat_0".equals(tag)) {
            return new FragmentChatBinding(bindingComponent, view);
          }
          // The tag's string form is joined into the message, so the rejected value shows up in
          // the exception.
          throw new IllegalArgumentException("The tag for fragment_chat is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_message_list_0".equals(tag)) {
            return new FragmentMessageListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_message_list is invalid. Received: " + tag);
        }
        case  3: {
          // From case 3 on, the expected tag adds a prefix that the DmLayouts field name lacks, so
          // the literal here, not the field name, decides the match.
          if("layout/miriria_dm_report_user_dialog_0".equals(tag)) {
            return new DmReportUserDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for miriria_dm_report_user_dialog is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/miriria_dm_report_user_option_item_0".equals(tag)) {
            return new DmReportUserOptionItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for miriria_dm_report_user_option_item is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/miriria_item_chat_me_0".equals(tag)) {
            return new ItemChatMeBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for miriria_item_chat_me is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/miriria_item_chat_other_0".equals(tag)) {
            return new ItemChatOtherBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for miriria_item_chat_other is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/miriria_more_sheet_0".equals(tag)) {
            return new MoreSheetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for miriria_more_sheet is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/message_list_0".equals(tag)) {
            return new MessageListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for message_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for IDs not in layoutIds, because every known case either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for known layouts; no case builds a binding
      // from several views, so a non-null tag still ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
