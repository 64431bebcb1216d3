/*
 * Loads and shows AdMob banner, native and rewarded ads through one shared instance, and stores
 * when the user engaged with an ad so that canShowAd can hold ads back for some days. Each public
 * load entry point wraps its request in an SdkTask for runWhenSdkReady, which starts MobileAds
 * initialization on first use and queues tasks until it completes. A native ad is preloaded into a
 * static slot, taken by addNativeAd and at once replaced by a new request. Ad opens, rewarded
 * shows and earned rewards call recordAdShown, which writes the "config" preference keys that
 * canShowAd reads.
 */
package com.eltetec.ecdict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.eltetec.ecdict.DetailActivity;
import com.eltetec.ecdict.R;

import app.favorites.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Set only by getInstance, on its first call.
     */
    private static AdManager instance;
    /**
     * Built once by loadNativeAd and reused for every later native request; it keeps the unit ID
     * and listeners it was built with.
     */
    private AdLoader adLoader = null;
    /**
     * Holds at most one loaded native ad waiting for display; being static, it is shared across
     * activities. Filled by the loader callback, cleared by populateNativeAd, destroyNativeAd or a
     * failed load.
     */
    private static NativeAd nativeAd;
    /**
     * The loaded rewarded ad, or null while loading, after a failed load, or once it has been
     * dismissed.
     */
    private static RewardedAd rewardedAd;
    /**
     * 0 means initialization has not started, 2 means it is in progress, 1 means it has completed;
     * only runWhenSdkReady reads and advances it.
     */
    private int sdkState = 0;
    /**
     * Tasks waiting for initialization to complete, run in insertion order by the completion
     * callback.
     */
    private List<SdkTask> pendingTasks = new ArrayList<>();

    /**
     * A deferred ad request, run either immediately or from the initialization callback.
     */
    private interface SdkTask {
        void execute();
    }

    /**
     * Requires nativeAd to be non-null; its only caller, addNativeAd, checks that first. The
     * inflated layout must hold all five bound view IDs, since each is cast and used without a
     * null check.
     */
    private void populateNativeAd(Activity activity, LinearLayout adContainer) {
        NativeAdView nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.detail_item_ul_ad_admob, null);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.native_ad_title));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.native_icon_view));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.native_ad_body));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.native_ad_advertiser));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.native_ad_call_to_action));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getHeadlineView()).setTextSize(AppSettings.fontSizeLarge);
        ((TextView) nativeAdView.getHeadlineView()).setTextColor(AppSettings.colorAccent);
        ((TextView) nativeAdView.getBodyView()).setText("•\t\t" + nativeAd.getBody());
        ((TextView) nativeAdView.getBodyView()).setTextSize(AppSettings.fontSize);
        ((TextView) nativeAdView.getBodyView()).setTextColor(AppSettings.colorTextSecondary);
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) nativeAdView.getCallToActionView()).setTextSize(AppSettings.fontSize);
        ((Button) nativeAdView.getCallToActionView()).setTextColor(AppSettings.colorAccent);
        // An ad without an icon collapses the view with GONE so it takes no space; otherwise
        // VISIBLE is set explicitly rather than relying on the layout default.
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        // Registers the ad only after every asset view is bound, so the SDK tracks impressions and
        // clicks on those views.
        nativeAdView.setNativeAd(nativeAd);
        adContainer.addView(nativeAdView);
        // Clears the slot without destroying the ad, which now belongs to the displayed view;
        // destroyNativeAd can no longer reach it, and addNativeAd returns false until a new ad
        // arrives.
        nativeAd = null;
    }

    /**
     * State 0: marks initialization in progress, starts MobileAds.initialize and queues the task.
     * State 2: queues. State 1: runs at once. Queued tasks run in the completion callback in the
     * order added, e.g. a banner queued before a native preload is requested first.
     */
    private void runWhenSdkReady(Activity activity, SdkTask task) {
        if (sdkState == 0) {
            AppSettings.logDebug("admob sdk init begin");
            // Moves to 2 before initialize is called, so a second call arriving meanwhile queues
            // instead of starting another initialization.
            sdkState = 2;
            pendingTasks.clear();
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Marked ready before the queue is drained, so a task that calls
                    // runWhenSdkReady again runs directly instead of being queued.
                    sdkState = 1;
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        AppSettings.logDebug("ads init status ：" + adapterClass + " : " + status.getInitializationState().name() + " : " + status.getDescription() + " : " + status.getLatency());
                    }
                    AppSettings.logDebug("admob sdk init over");
                    for (int i = 0; i < pendingTasks.size(); i++) {
                        pendingTasks.get(i).execute();
                    }
                }
            });
            // Queued after initialize has been called; the completion callback drains this list.
            pendingTasks.add(task);
        } else if (sdkState == 1) {
            task.execute();
        } else if (sdkState == 2) {
            pendingTasks.add(task);
        }
    }

    /**
     * Converts the display width from pixels to density-independent pixels, the unit the adaptive
     * banner call takes. Example: 1080 px at density 2.75 is 392.7, truncated to 392 by the int
     * cast.
     */
    private AdSize buildAdSize(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
    }

    /**
     * No locking is used; the first call creates the instance and later calls return the same one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Type 1 (banner or native opened) stores under ad_normal with 2 days, type 2 (rewarded shown)
     * ad_video with 6, type 3 (reward earned) ad_video_click with 8, matching the windows
     * canShowAd checks. Any other type keeps ad_normal with 0 days.
     */
    private void recordAdShown(Activity activity, int type) {
        long blockDays = 0;
        String timeKey = "ad_normal";
        switch (type) {
            case 1:
                timeKey = "ad_normal";
                blockDays = 2;
                break;
            case 2:
                timeKey = "ad_video";
                blockDays = 6;
                break;
            case 3:
                timeKey = "ad_video_click";
                blockDays = 8;
                break;
        }
        // Disabling ads and discarding the preloaded native ad take effect at once, independent of
        // the stored timestamp.
        AppSettings.adsEnabled = false;
        destroyNativeAd();
        SharedPreferences config = activity.getSharedPreferences("config", 0);
        // commit writes synchronously, so the timestamp is stored before the toast appears.
        config.edit().putLong(timeKey, new Date().getTime()).commit();
        // blockDays is a long, so the product is computed in long arithmetic; for type 1 it is 2 *
        // 86,400,000 = 172,800,000 ms after now. The date is only shown; canShowAd recomputes the
        // window from the stored start.
        long expire = new Date().getTime() + blockDays * 24 * 60 * 60 * 1000;
        Toast.makeText(activity, "Thanks ! " + new Date(expire).toLocaleString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner view is added before the request is sent, so the container holds an empty AdView
     * until loading finishes, and keeps it after a failed load.
     */
    private void loadBannerAd(Activity activity, LinearLayout adContainer) {
        AppSettings.logDebug("admob banner begin request");
        AdView bannerView = new AdView(activity);
        bannerView.setAdUnitId(AppSettings.bannerAdUnitId);
        bannerView.setAdSize(buildAdSize(activity));
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppSettings.logDebug("admob banner onAdClicked");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AppSettings.logDebug("admob banner onAdFailedToLoad:" + loadAdError.getMessage() + " code:" + loadAdError.getCode());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppSettings.logDebug("admob banner onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AppSettings.logDebug("admob banner onAdOpened");
                // Opening the banner counts as engagement and starts the 2-day ad_normal window.
                recordAdShown(activity, 1);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AppSettings.logDebug("admob banner onAdClosed");
                // Removes the banner together with any other view in the container.
                adContainer.removeAllViews();
            }
        });
        adContainer.addView(bannerView);
        AdRequest request = new AdRequest.Builder().build();
        bannerView.loadAd(request);
    }

    /**
     * Returns true after displaying the cached native ad and requesting the next; returns false
     * and requests nothing when no ad is cached, so preloadNativeAd must have run and its load
     * finished first.
     */
    public boolean addNativeAd(Activity activity, LinearLayout adContainer) {
        AppSettings.logDebug("add NativeAd : " + activity.getClass());
        if (nativeAd != null) {
            AppSettings.logDebug("add admob NativeAd:" + nativeAd.getResponseInfo().getMediationAdapterClassName());
            // loadNativeAd reads AppSettings.nativeAdUnitId only when it first builds adLoader, so
            // the value chosen here matters for a later request only while no loader exists.
            if (activity instanceof DetailActivity) {
                AppSettings.nativeAdUnitId = "YOUR_DETAIL_NATIVE_AD_UNIT_ID";
            } else {
                AppSettings.nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
            }
            populateNativeAd(activity, adContainer);
            // The replacement request is issued directly, not through runWhenSdkReady.
            loadNativeAd(activity);
            return true;
        }
        AppSettings.logDebug("no fill to add NativeAd ");
        return false;
    }

    /**
     * Destroys and forgets the ad waiting in the slot; an ad already handed to a view is untouched
     * because the slot was cleared then.
     */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Builds the loader on first use with the unit ID current at that moment, AdChoices at the
     * bottom right, a listener that stores each loaded ad, and an event listener; then requests an
     * ad unless one is in flight.
     */
    private void loadNativeAd(Activity activity) {
        AppSettings.logDebug("admob native begin request");
        if (adLoader == null) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, AppSettings.nativeAdUnitId);
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).build());
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    AppSettings.logDebug("admob native onNativeAdLoaded:" + ad.getResponseInfo().getMediationAdapterClassName());
                    // The newest loaded ad replaces whatever the slot holds.
                    nativeAd = ad;
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AppSettings.logDebug("admob native onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AppSettings.logDebug("admob native onAdClosed");
                    // Closing the opened native content discards any ad waiting in the slot.
                    destroyNativeAd();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AppSettings.logDebug("admob native onAdFailedToLoad:" + loadAdError.getMessage() + " code:" + loadAdError.getCode());
                    // Nothing to display after a failure, so addNativeAd returns false until a
                    // later request succeeds.
                    nativeAd = null;
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AppSettings.logDebug("admob native onAdImpression");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppSettings.logDebug("admob native onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AppSettings.logDebug("admob native onAdOpened");
                    recordAdShown(activity, 1);
                }
            });
            adLoader = builder.build();
        }
        // Skips the request while a previous one is still loading, so repeated calls do not stack
        // requests.
        if (!adLoader.isLoading()) {
            AdRequest.Builder adRequest = new AdRequest.Builder();
            adLoader.loadAd(adRequest.build());
        }
    }

    /**
     * The dialog must already be shown so its positive button exists; the button text tracks
     * progress: loading, then watch_video on success or the loaderror text plus the error code on
     * failure.
     */
    private void loadRewardedAd(Activity activity, AlertDialog dialog) {
        AppSettings.logDebug("admob reward begin request");
        // Cleared first so showRewardedAd does nothing until this request succeeds.
        rewardedAd = null;
        RewardedAd.load(activity, AppSettings.rewardedAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd loadedAd) {
                rewardedAd = loadedAd;
                AppSettings.logDebug("admob reward onAdLoaded");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.watch_video);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAd = null;
                AppSettings.logDebug("admob reward onAdFailedToLoad:" + loadAdError.getMessage() + " code:" + loadAdError.getCode());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(activity.getString(R.string.loaderror) + "：" + loadAdError.getCode());
            }
        });
        // Set right after load starts; the callbacks arrive later and overwrite this text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.loading);
    }

    /**
     * This and the two preload methods only defer their loader through runWhenSdkReady, so calls
     * made before initialization completes are queued, not dropped.
     */
    public void showBannerAd(Activity activity, LinearLayout adContainer) {
        runWhenSdkReady(activity, new SdkTask() {
            @Override
            public void execute() {
                loadBannerAd(activity, adContainer);
            }
        });
    }

    public void preloadNativeAd(Activity activity) {
        runWhenSdkReady(activity, new SdkTask() {
            @Override
            public void execute() {
                loadNativeAd(activity);
            }
        });
    }

    public void preloadRewardedAd(Activity activity, AlertDialog dialog) {
        runWhenSdkReady(activity, new SdkTask() {
            @Override
            public void execute() {
                loadRewardedAd(activity, dialog);
            }
        });
    }

    /**
     * Returns false while now lies strictly inside any window, checked longest first: 8 days after
     * ad_video_click, 6 after ad_video, 2 after ad_normal. An unset key reads 0, whose window
     * ended 8 days after the epoch, so it never blocks. Example: ad_normal stored one day ago ends
     * one day ahead, giving false.
     */
    public boolean canShowAd(Context context) {
        long current = new Date().getTime();
        long start = context.getSharedPreferences("config", 0).getLong("ad_video_click", 0);
        // 8 * 24 * 3600 * 1000 = 691,200,000 is computed as int before widening; it fits, as do
        // the 6-day and 2-day values.
        long end = end = start + 8 * 24 * 3600 * 1000;
        // A stored time later than now, as after the clock is set back, fails start < current and
        // does not block.
        if (start < current && current < end) {
            AppSettings.logDebug("ad_video_click:" + new Date(start).toLocaleString() + " ~ " + new Date(end).toLocaleString());
            return false;
        }
        start = context.getSharedPreferences("config", 0).getLong("ad_video", 0);
        end = start + 6 * 24 * 3600 * 1000;
        if (start < current && current < end) {
            AppSettings.logDebug("ad_video:" + new Date(start).toLocaleString() + " ~ " + new Date(end).toLocaleString());
            return false;
        }
        start = context.getSharedPreferences("config", 0).getLong("ad_normal", 0);
        end = start + 2 * 24 * 3600 * 1000;
        if (start < current && current < end) {
            AppSettings.logDebug("ad_normal:" + new Date(start).toLocaleString() + " ~ " + new Date(end).toLocaleString());
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless loadRewardedAd has stored an ad. Showing records type 2 and earning the
     * reward records type 3 too, so both ad_video and ad_video_click are set and two toasts
     * appear.
     */
    public void showRewardedAd(Activity activity) {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    AppSettings.logDebug("admob reward onAdDismissedFullScreenContent");
                    // Dismissal consumes the ad; another loadRewardedAd is needed before the next
                    // show.
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    AppSettings.logDebug("admob reward onAdFailedToShowFullScreenContent err:" + adError.getMessage() + " code:" + adError.getCode());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    AppSettings.logDebug("admob reward onAdShowedFullScreenContent");
                    recordAdShown(activity, 2);
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    AppSettings.logDebug("admob reward onUserEarnedReward: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                    recordAdShown(activity, 3);
                }
            });
        }
    }
}
