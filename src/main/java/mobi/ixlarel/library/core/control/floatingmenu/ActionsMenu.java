/*
 * Builds the menu in two steps: the constructor sets a centred vertical layout, then
 * onFinishInflate inserts the toggle button ahead of the inflated children. From then on, child 0
 * is always the toggle and every later child is an item. expand and collapse show or hide the
 * items and keep _expanded in step, and the toggle's click reads that flag to choose which one to
 * call.
 */
package mobi.ixlarel.library.core.control.floatingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Vertical floating menu. Its own toggle button comes first; the ActionButton children declared
 * in XML show below it only while the menu is expanded.
 */
public class ActionsMenu extends LinearLayout
{

  FloatingActionButton _btnToggle;
  boolean _expanded;

  public ActionsMenu(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER_HORIZONTAL);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    _btnToggle = new FloatingActionButton(getContext());
    _btnToggle.setImageResource(android.R.drawable.ic_input_add);
    _btnToggle.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (_expanded)
        {
          collapse();
        }
        else
        {
          expand();
        }
      }
    });
    // Putting the toggle at index 0 is what lets setItemsVisibility start at 1, so the toggle
    // itself is never hidden.
    addView(_btnToggle, 0);

    // Items start hidden whatever visibility their XML gives them, and _expanded starts false to
    // match.
    collapse();
  }

  public void expand()
  {
    setItemsVisibility(VISIBLE);
    _expanded = true;
  }

  public void collapse()
  {
    setItemsVisibility(GONE);
    _expanded = false;
  }

  private void setItemsVisibility(int visibility)
  {
    for (int i = 1; i < getChildCount(); i++)
    {
      getChildAt(i).setVisibility(visibility);
    }
  }
}
