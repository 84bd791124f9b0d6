/* Stand-in for the AppLovin ad service, which is not rebuilt here: just enough for NoodleXAppLovin to run. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
