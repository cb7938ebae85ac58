/*
 * Maps Android layout resource ids to data-binding classes for five ad layouts in this module and
 * lists the binding mappers of the other modules. getDataBinder converts the incoming layout id to
 * a local index from 1 to 5 through the static table. It then checks that the root view's tag is
 * the expected "layout/<name>_0" string and builds the matching binding. Ids that are not in the
 * table yield null. The table's numbers and the switch cases must stay in step.
 */
package tv.garrorel.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.AdGamBinding;
import databinding.AdGamOptionBinding;
import databinding.AdMobBinding;
import databinding.FragmentBannerAdsBinding;
import databinding.NativeAdsVerticalBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Sized for the five entries put below. SparseIntArray.get returns 0 for a missing key, so the
   * local indices start at 1 and 0 can mean "not a layout of this module".
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(5);

  static {
    // Each number here picks a case in the getDataBinder switch. Renumbering one entry without its
    // case would build the wrong binding class or fall through to null.
    layoutIds.put(AdLayoutIds.adGam, 1);
    layoutIds.put(AdLayoutIds.adGamOption, 2);
    layoutIds.put(AdLayoutIds.adMob, 3);
    layoutIds.put(AdLayoutIds.fragmentBannerAds, 4);
    layoutIds.put(AdLayoutIds.nativeAdsVertical, 5);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 25 equals the number of mappers added below, so the list never
    // grows.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(25);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.app.usecase.DataBinderMapperImpl());
    result.add(new com.miriria.DataBinderMapperImpl());
    result.add(new com.miriria.base.presentation.DataBinderMapperImpl());
    result.add(new com.miriria.challenges.DataBinderMapperImpl());
    result.add(new com.miriria.config.DataBinderMapperImpl());
    result.add(new com.miriria.core.DataBinderMapperImpl());
    result.add(new com.miriria.data.DataBinderMapperImpl());
    result.add(new com.miriria.data.network.DataBinderMapperImpl());
    result.add(new com.miriria.data.persistence.DataBinderMapperImpl());
    result.add(new com.miriria.directmessage.DataBinderMapperImpl());
    result.add(new com.miriria.domain.DataBinderMapperImpl());
    result.add(new com.miriria.feed.DataBinderMapperImpl());
    result.add(new com.miriria.home.DataBinderMapperImpl());
    result.add(new com.miriria.leaderboard.DataBinderMapperImpl());
    result.add(new com.miriria.notification.DataBinderMapperImpl());
    result.add(new com.miriria.presentation.DataBinderMapperImpl());
    result.add(new com.miriria.presentation.creator.DataBinderMapperImpl());
    result.add(new com.miriria.presentation.discover.DataBinderMapperImpl());
    result.add(new com.miriria.presentation.hashtag.DataBinderMapperImpl());
    result.add(new com.miriria.profile.DataBinderMapperImpl());
    result.add(new com.miriria.rewards.DataBinderMapperImpl());
    result.add(new com.miriria.sound.DataBinderMapperImpl());
    result.add(new com.miriria.ui.DataBinderMapperImpl());
    result.add(new com.miriria.validation.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, an id not put in the static block returns 0 and skips straight to the final
    // return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A registered layout whose root has no tag is treated as an error and throws, rather than
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } switch(localizedLayoutId) {
        case  1: {
          // The tag is compared with the literal, including the "_0" suffix, and must match
          // exactly. Any other tag, such as one ending in "_1", throws below instead of returning
          // a binding.
          if ("layout/ad_gam_0".equals(tag)) {
            return new AdGamBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_gam is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/ad_gam_option_0".equals(tag)) {
            return new AdGamOptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_gam_option is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/ad_mob_0".equals(tag)) {
            return new AdMobBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_mob is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_banner_ads_0".equals(tag)) {
            return new FragmentBannerAdsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_banner_ads is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/native_ads_vertical_0".equals(tag)) {
            return new NativeAdsVerticalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for native_ads_vertical is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids that are not in the table, because every matched case either returns a
    // binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty views array returns null before the table is consulted.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a registered id this overload throws when that
      // tag is missing and otherwise still returns null, so it never builds a binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
