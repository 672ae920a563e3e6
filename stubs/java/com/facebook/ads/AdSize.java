/*
 * Stand-in for Facebook Audience Network's ad sizes (com.facebook.ads.AdSize): the sizes the project
 * asks for.
 */
package com.facebook.ads;

public class AdSize {
  public static final AdSize BANNER_HEIGHT_90 = new AdSize();
  public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

  private AdSize() {
  }
}
