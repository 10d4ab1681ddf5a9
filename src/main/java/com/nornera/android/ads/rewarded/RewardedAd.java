/*
 * Public rewarded-ad wrapper around a FullscreenAdManager set up with the "rewarded" type and a
 * RewardedAdConfig. Loading, showing, orientation and timeout calls are delegated to the manager.
 * The manager's callbacks become listener calls posted through TaskExecutor. onAdResponse stores
 * the reward info that a later onRewarded needs. onRewarded turns that info into a Reward, reports
 * it to the reward manager and the event URL, then notifies the listener.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.fullscreen.FullscreenAdManager;
import com.nornera.android.ads.models.Ad;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.util.MapUtils;

import java.util.HashMap;

@ApiAccess
public class RewardedAd
{
  public RewardInfo rewardInfo;
  /**
   * Starts non-null. The setter can replace it with null, which every posted callback checks
   * before calling it.
   */
  public RewardedAdListener rewardedAdListener = new RewardedAdListener();
  FullscreenAdManager fullscreenAdManager;
  private AdsRequestApi adsRequestApi;

  public RewardedAd(final Context context)
  {
    adsRequestApi = AdsServices.getAdsRequestApi();

    fullscreenAdManager = new FullscreenAdManager<RewardedAdResponse>(context, "rewarded", new RewardedAdConfig())
    {
      @Override
      public void onAdOpened()
      {
        // The callback is queued through TaskExecutor rather than called inline. The listener
        // field is read when the task runs, so a listener set in between receives it.
        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onAdOpened(RewardedAd.this);
            }
          }
        });
      }

      @Override
      public void onAdReady()
      {
        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onAdReady(RewardedAd.this);
            }
          }
        });
      }

      @Override
      public void onAdLeftApplication()
      {
        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onAdLeftApplication(RewardedAd.this);
            }
          }
        });
      }

      @Override
      public void onAdClosed()
      {
        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onAdClosed(RewardedAd.this);
            }
          }
        });
      }

      @Override
      public void onRewarded()
      {
        // Relies on rewardInfo from an earlier onAdResponse. The reward is built and reported at
        // once, before the listener's task is posted.
        final Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
        registerRewardEvent(reward, rewardInfo.getEventUrl());

        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onRewarded(RewardedAd.this, reward);
            }
          }
        });
      }

      @Override
      public void onAdResponse(RewardedAdResponse response)
      {
        // Each response replaces the stored info, so onRewarded uses the latest one.
        rewardInfo = response.getRewardInfo();
      }

      @Override
      public void onAdError(final AdError error)
      {
        TaskExecutor.getInstance().post(new Runnable()
        {
          @Override public void run()
          {
            if (rewardedAdListener != null)
            {
              rewardedAdListener.onAdError(RewardedAd.this, error);
            }
          }
        });
      }
    };
  }

  public Ad getAd()
  {
    return fullscreenAdManager.getAd();
  }

  public int getScreenOrientation()
  {
    return fullscreenAdManager.getScreenOrientation();
  }

  public boolean isLoaded()
  {
    return fullscreenAdManager.isLoaded();
  }

  public void loadAd(String placementId)
  {
    fullscreenAdManager.loadAd(placementId);
  }

  public void setRequestTimeout(int requestTimeout)
  {
    fullscreenAdManager.setRequestTimeout(requestTimeout);
  }

  public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
  {
    this.rewardedAdListener = rewardedAdListener;
  }

  public void setScreenOrientation(int screenOrientation)
  {
    fullscreenAdManager.setScreenOrientation(screenOrientation);
  }

  public void show()
  {
    fullscreenAdManager.show();
  }

  public void loadAd(String adSpaceId, AdRequest adRequest)
  {
    fullscreenAdManager.loadAd(adSpaceId, adRequest);
  }

  private void registerRewardEvent(Reward reward, String rewardedEvent)
  {
    // The reward is recorded against the manager's current ad.
    AdsServices.getRewardManager().onRewarded(fullscreenAdManager.getAd(), reward);

    // Example: item "coins" and amount 5 give params item=coins and amount=5, which
    // MapUtils.buildUrl combines with the event URL.
    HashMap<String, Object> params = new HashMap<>();
    params.put("item", reward.getItem());
    params.put("amount", reward.getAmount());

    adsRequestApi.request(MapUtils.buildUrl(rewardedEvent, params), null);
  }

}
