/*
 * A horizontal pager adapter whose pages are ad slots. Each slot shows either a native ad from
 * NativeAdLoader or a recommended-app card. Positions with position % 4 below 3 try the native ad
 * first and fall back to a card; every fourth position tries a card first and falls back to the
 * ad. Successful loaders are cached in adMap by position, so a rebuilt page reuses its ad. The id
 * tagged on each page is added to AppPreferences when shown and removed in destroyItem. The page
 * count shrinks once a slot ends up with nothing to show.
 */
package com.jalrito.advertisement.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.kts.Logger;
import com.jalrito.utilscommon.kts.RecommendAppManager;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.settings.AppPreferences;
import com.jalrito.utilscommon.view.ViewUtils;
import com.jalrito.videocutter.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class AdsPagerAdapter extends PagerAdapter {

  private final Context context;
  private final LayoutInflater inflater;
  /**
   * The page count reported to the pager. It starts at the constructor value and is reset to a
   * requested position that lies past limit.
   */
  private int count;
  /**
   * The highest position still served. It starts at count and is set to a position where both the
   * card and the native ad failed.
   */
  private int limit;
  /**
   * Holds only successful loaders, so a page destroyed and created again shows the same ad without
   * reloading.
   */
  private Map<Integer, NativeAdLoader> adMap = new HashMap<>();
  /**
   * Tracks the ids of shown items; clearing it in the constructor makes a new adapter start with
   * none recorded.
   */
  private final AppPreferences adConfig;

  public AdsPagerAdapter(Context context, int count) {
    this.context = context;
    adConfig = new AppPreferences(context);
    this.count = count;
    limit = count;
    inflater = LayoutInflater.from(this.context);
    adConfig.clearAdIds();
  }

  @Override
  public float getPageWidth(int position) {
    // Each page takes 96% of the pager width, leaving a sliver of the next page visible.
    return 0.96f;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (object != null) {
      // The tag is the ad view's tag or the recommended app id set when the page was filled.
      // Removing it keeps adConfig limited to pages that still exist.
      Logger.logInfo("AdapterAds", "destroyItem" + ((View) object).getTag());
      adConfig.removeAdId((String) ((View) object).getTag());
    }
    container.removeView(((View) object));
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    Logger.logInfo("AdapterAds", "instantiateItem" + position);
    FrameLayout adLayout = null;
    // A request past limit cuts count to that position, refreshes the pager and adds no view. For
    // example, with count 10 and limit set to 3, a request for position 4 makes count 4, leaving
    // pages 0 to 3.
    if (position > limit) {
      count = position;
      notifyDataSetChanged();
      return adLayout;
    }
    // The layout is added to the container at the end of this method, and the load callbacks below
    // fill this same layout whenever they run.
    adLayout = (FrameLayout) ((Activity) context).getLayoutInflater()
        .inflate(R.layout.native_ads_with_load_layout, null, false);
    // A cached loader is shown at once instead of starting a new load.
    NativeAdLoader adLocal = adMap.get(position);
    Logger.logInfo("AdapterAds", "container.getChildAt(pos)" + container.getChildAt(position));
    if (adLocal != null) {
      try {
        adLayout.removeAllViews();
        View adNative = adLocal.show();
        adLayout.addView(adNative);
        adLayout.setTag(adNative.getTag());
      } catch (Exception e) {
        Logger.logError("AdapterAds", "viewRoot.addView(adNative)" + AppUtils.getStackTraceString(e));
      }
    } else {
      // Three of every four pages try a native ad first, the fourth tries a recommended app first.
      if (position % 4 < 3) {
        final FrameLayout finalAdLayout = adLayout;
        new NativeAdLoader(context).setListener(new NativeAdLoader.AdLoadListener() {
          @Override
          public void onResult(NativeAdLoader nativeAdLoader, boolean success) {
            if (!success) {
              // If the native ad fails and no recommended app is available, the page keeps the
              // loading layout.
              addRecommendApp(finalAdLayout);
            } else {
              finalAdLayout.removeAllViews();
              View adNative = nativeAdLoader.show();
              finalAdLayout.addView(adNative);
              // Caches the loader only after it succeeds, so failed positions try again when
              // rebuilt.
              adMap.put(position, nativeAdLoader);
              finalAdLayout.setTag(adNative.getTag());
            }
          }
        }).reloadAds();
      } else {
        // On this path, a missing card plus a failed ad sets limit. For example, failing at
        // position 7 makes a later request for 8 cut count to 8, keeping pages 0 to 7.
        if (!addRecommendApp(adLayout)) {
          final FrameLayout finalAdLayout = adLayout;
          new NativeAdLoader(context).setListener(new NativeAdLoader.AdLoadListener() {
            @Override
            public void onResult(NativeAdLoader nativeAdLoader, boolean success) {
              if (!success) {
                limit = position;
              } else {
                finalAdLayout.removeAllViews();
                View adNative = nativeAdLoader.show();
                finalAdLayout.addView(adNative);
                adMap.put(position, nativeAdLoader);
                finalAdLayout.setTag(adNative.getTag());
              }
            }
          }).reloadAds();
        }
      }
    }
    container.addView(adLayout);
    return adLayout;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public int getItemPosition(Object object) {
    // notifyDataSetChanged keeps existing pages in place.
    return POSITION_UNCHANGED;
  }

  private boolean addRecommendApp(FrameLayout layout) {
    boolean success = false;
    RecommendApp recommendApp =
        RecommendAppManager.getInstance().pickRecommendApp(context, true);
    if (recommendApp != null) {
      FrameLayout adNative = (FrameLayout) ((Activity) context).getLayoutInflater()
          .inflate(R.layout.recommend_app_item_recycler, null, false);
      // The card and its install button both open the store listing by the market scheme. If
      // starting that intent throws, they use the web store page instead.
      adNative.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + recommendApp.getId())));
          } catch (Exception ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
          }
        }
      });
      RecommendViewHolder holder = new RecommendViewHolder(adNative);
      Logger.logInfo("AdapterAds", "recommendApp.getTitle()" + recommendApp.getTitle());
      holder.title.setText(recommendApp.getTitle());
      holder.description.setText(recommendApp.getDescription());
      try {
        // A failure to start either image load is logged, and the card is still added.
        com.bumptech.glide.Glide.with(context)
            .load(recommendApp.getUrlIcon()).into(holder.icon);
        com.bumptech.glide.Glide.with(context)
            .load(recommendApp.getUrlBanner()).into(holder.banner);
      } catch (Exception ex) {
        Logger.logInfo("AdapterAds", AppUtils.getStackTraceString(ex));
      }
      holder.installButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + recommendApp.getId())));
          } catch (Exception ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=" + recommendApp.getId())));
          }
        }
      });
      // The id is recorded only when non-null, but the tag is set either way, and destroyItem
      // later removes whatever the tag holds.
      if (recommendApp.getId() != null) adConfig.addAdId(recommendApp.getId());
      layout.addView(adNative);
      layout.setTag(recommendApp.getId());

      success = true;
    }
    return success;
  }

  /**
   * Drops the cached loaders so pages rebuilt later load fresh ads; views already on screen keep
   * their content.
   */
  public synchronized void clearAdMap() {
    adMap.clear();
    Logger.logInfo("AdapterAds", "adMapAtIndex adList " + adMap.size());
  }

  /**
   * Looks up the views of a recommended-app card. As an inner class, it reads the adapter's
   * context to style the install button.
   */
  public class RecommendViewHolder extends RecyclerView.ViewHolder {

    public ImageView banner, icon;
    public TextView title;
    public TextView description;
    public CardView installLayout;
    public TextView installButton;

    public RecommendViewHolder(View view) {
      super(view);

      icon = (ImageView) view.findViewById(R.id.icon);
      banner = (ImageView) view.findViewById(R.id.banner);
      title = (TextView) view.findViewById(R.id.title);
      description = (TextView) view.findViewById(R.id.description);
      installLayout = (CardView) view.findViewById(R.id.install_layout);
      installButton = (TextView) view.findViewById(R.id.install);
      ViewUtils.styleButton(context, installButton);
    }
  }
}
