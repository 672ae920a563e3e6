/*
 * Stand-in for Facebook Audience Network's set-up (com.facebook.ads.AudienceNetworkAds): there is
 * no service to start, so initialize does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
  public static void initialize(Context context) {
  }
}
