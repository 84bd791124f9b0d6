/* Stand-in for the AppLovin ad service, which is not rebuilt here: just enough for NoodleXAppLovin to run. */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map response);

    void userOverQuota(AppLovinAd ad, Map response);

    void userRewardRejected(AppLovinAd ad, Map response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
