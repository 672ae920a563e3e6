/*
 * Stand-in for Facebook Audience Network's ad interface (com.facebook.ads.Ad), an ad service that
 * can't be had here.
 */
package com.facebook.ads;

public interface Ad {
  void loadAd();

  void destroy();
}
