/*
 * Shows and hides a view with a TranslateAnimation that slides it in from, or out toward, one
 * edge, and can hide it again after a timeout. mHide tracks the logical state, so repeated show or
 * hide calls do not replay animations. One Handler runnable carries the auto-hide, and every show
 * and hide cancels it first. The view starts GONE, and the Handler binds to the Looper of the
 * constructing thread, so calls belong on that thread.
 */
package mobi.ixlarel.library.core.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Slider
{

  public enum SLIDE_DIRECTION
  {
    UP, DOWN, LEFT, RIGHT
  }

  View mView;
  Animation mShowAnim;
  Animation mHideAnim;

  SLIDE_DIRECTION mDirection = SLIDE_DIRECTION.DOWN;

  /**
   * Logical state, set before the hide animation ends, so isHide can be true while the view is
   * still sliding out.
   */
  boolean mHide = true;

  Handler mHandler = new Handler();

  public View getView()
  {
    return mView;
  }

  public boolean isHide()
  {
    return mHide;
  }

  Runnable mRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      hide();
    }
  };

  public Slider(Context context, View view, SLIDE_DIRECTION direction)
  {
    // The default animation length is 1000 ms.
    this(context, view, direction, 1000);
  }

  public Slider(Context context, View view, SLIDE_DIRECTION direction, long duration)
  {

    mView = view;

    // set initial visibility
    mView.setVisibility(View.GONE);

    mDirection = direction;

    float showAnimFromXDelta = 0f;
    float showAnimToXDelta = 0f;
    float showAnimFromYDelta = 0f;
    float showAnimToYDelta = 0f;

    float hideAnimFromXDelta = 0f;
    float hideAnimToXDelta = 0f;
    float hideAnimFromYDelta = 0f;
    float hideAnimToYDelta = 0f;

    // Deltas are fractions of the view's own size. UP shows from 1 (one full height below) to 0
    // and hides back to 1, so the view rises in and sinks out. DOWN uses -1, entering from above.
    // LEFT and RIGHT do the same on x, with LEFT entering from the right.
    switch (mDirection)
    {
      case UP:
        // show
        showAnimFromXDelta = 0f;
        showAnimToXDelta = 0f;

        showAnimFromYDelta = 1f;
        showAnimToYDelta = 0f;

        // hide
        hideAnimFromXDelta = 0f;
        hideAnimToXDelta = 0f;

        hideAnimFromYDelta = 0f;
        hideAnimToYDelta = 1f;

        break;
      case DOWN:
        // show
        showAnimFromXDelta = 0f;
        showAnimToXDelta = 0f;

        showAnimFromYDelta = -1f;
        showAnimToYDelta = 0f;

        // hide
        hideAnimFromXDelta = 0f;
        hideAnimToXDelta = 0f;

        hideAnimFromYDelta = 0f;
        hideAnimToYDelta = -1f;

        break;
      case LEFT:
        // show
        showAnimFromXDelta = 1f;
        showAnimToXDelta = 0f;

        showAnimFromYDelta = 0f;
        showAnimToYDelta = 0f;

        // hide
        hideAnimFromXDelta = 0f;
        hideAnimToXDelta = 1f;

        hideAnimFromYDelta = 0f;
        hideAnimToYDelta = 0f;

        break;
      case RIGHT:
        // show
        showAnimFromXDelta = -1f;
        showAnimToXDelta = 0f;

        showAnimFromYDelta = 0f;
        showAnimToYDelta = 0f;

        // hide
        hideAnimFromXDelta = 0f;
        hideAnimToXDelta = -1f;

        hideAnimFromYDelta = 0f;
        hideAnimToYDelta = 0f;

        break;
    }

    mShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, showAnimFromXDelta,
        TranslateAnimation.RELATIVE_TO_SELF, showAnimToXDelta,
        TranslateAnimation.RELATIVE_TO_SELF, showAnimFromYDelta,
        TranslateAnimation.RELATIVE_TO_SELF, showAnimToYDelta);
    mShowAnim.setDuration(duration);

    mHideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, hideAnimFromXDelta,
        TranslateAnimation.RELATIVE_TO_SELF, hideAnimToXDelta,
        TranslateAnimation.RELATIVE_TO_SELF, hideAnimFromYDelta,
        TranslateAnimation.RELATIVE_TO_SELF, hideAnimToYDelta);
    mHideAnim.setDuration(duration);
  }

  public void show()
  {
    show(0);
  }

  /**
   * A timeout of 0 or less keeps the view up until hide is called. Any pending auto-hide is
   * cancelled first, so an earlier shorter timeout cannot cut a newer show short. Calling show
   * while the view is visible only resets the timer.
   */
  public void show(long timeout)
  {
    mHandler.removeCallbacks(mRunnable);

    if (timeout > 0)
    {
      mHandler.postDelayed(mRunnable, timeout);
    }

    if (mHide)
    {
      mView.setVisibility(View.VISIBLE);
      mView.startAnimation(mShowAnim);
      mHide = false;
    }
  }

  public void hide()
  {
    mHandler.removeCallbacks(mRunnable);

    if (!mHide)
    {
      // GONE is applied only when the slide-out ends, so the view stays visible while it animates
      // away.
      mHideAnim.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          mView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
      });

      mView.startAnimation(mHideAnim);
    }
    mHide = true;
  }
}
