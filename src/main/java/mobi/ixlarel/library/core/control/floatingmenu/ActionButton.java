package mobi.ixlarel.library.core.control.floatingmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Small floating button shown as an item of an ActionsMenu.
 */
public class ActionButton extends FloatingActionButton
{

  public ActionButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setSize(SIZE_MINI);
  }
}
