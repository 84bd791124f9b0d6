/* Stand-in for the AppLovin ad service, which is not rebuilt here: just enough for NoodleXAppLovin to run. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private static final int NO_FILL = 204;
    private static boolean failNextLoad;
    private static boolean endNextViewEarly;
    private static boolean rejectNextReward;
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** A test's own call: the next preload fails. */
    public static void failNextLoad() {
        failNextLoad = true;
    }

    /** A test's own call: the next view ends before the video does. */
    public static void endNextViewEarly() {
        endNextViewEarly = true;
    }

    /** A test's own call: the reward of the next full view is rejected. */
    public static void rejectNextReward() {
        rejectNextReward = true;
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (failNextLoad) {
            failNextLoad = false;
            listener.failedToReceiveAd(NO_FILL);
            return;
        }
        ad = new AppLovinAd();
        listener.adReceived(ad);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        boolean fullyWatched = !endNextViewEarly;
        endNextViewEarly = false;
        displayListener.adDisplayed(shown);
        playbackListener.videoPlaybackBegan(shown);
        playbackListener.videoPlaybackEnded(shown, fullyWatched ? 100 : 40, fullyWatched);
        if (fullyWatched && rejectNextReward) rewardListener.userRewardRejected(shown, new HashMap<String, String>());
        else if (fullyWatched) rewardListener.userRewardVerified(shown, new HashMap<String, String>());
        rejectNextReward = false;
        displayListener.adHidden(shown);
    }
}
