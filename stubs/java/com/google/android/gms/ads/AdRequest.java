/*
 * Stand-in for the AdMob SDK's ad request (com.google.android.gms.ads.AdRequest): the stand-in
 * AdView needs nothing from it.
 */
package com.google.android.gms.ads;

public class AdRequest {
  /**
   * The error code of a load without an ad unit id.
   */
  public static final int ERROR_CODE_INVALID_REQUEST = 1;

  private AdRequest() {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
