/*
 * Stand-in for Facebook Audience Network's ad icon view (com.facebook.ads.AdIconView): a plain view
 * for layouts, as the stand-in ads have no icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
  public AdIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
