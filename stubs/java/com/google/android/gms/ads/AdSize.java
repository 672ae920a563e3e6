/*
 * Stand-in for the AdMob SDK's ad sizes (com.google.android.gms.ads.AdSize): the sizes the project
 * asks for.
 */
package com.google.android.gms.ads;

public class AdSize {
  public static final AdSize SMART_BANNER = new AdSize();
  public static final AdSize MEDIUM_RECTANGLE = new AdSize();

  private AdSize() {
  }
}
