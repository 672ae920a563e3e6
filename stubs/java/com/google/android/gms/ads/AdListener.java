/*
 * Stand-in for the AdMob SDK's ad listener (com.google.android.gms.ads.AdListener): the callbacks
 * the stand-in AdView makes, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }
}
