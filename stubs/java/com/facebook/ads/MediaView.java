/*
 * Stand-in for Facebook Audience Network's ad media view (com.facebook.ads.MediaView): a plain view
 * for layouts, as the stand-in ads have no media.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
