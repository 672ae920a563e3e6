package mobi.ixlarel.library.core.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Bottom sheet over a CoordinatorLayout root. The layout given is only the sheet's content: it is
 * added to the root with a BottomSheetBehavior, and a main floating button is anchored to its top
 * edge. The sheet starts hidden. In hidden collapse mode the sheet cannot be hidden and rests
 * collapsed at its peek height instead.
 */
public class Sheet
{

  protected Context _context;
  protected View _sheet;
  protected ViewGroup _sheetContainer;
  protected FloatingActionButton _btnMain;
  protected BottomSheetBehavior<View> _sheetBehavior;
  protected boolean _isHiddenCollapseMode;

  public Sheet(Context context, LayoutInflater inflater, View root, int layout)
  {
    this(context, inflater, root, layout, false);
  }

  public Sheet(Context context, LayoutInflater inflater, View root, int layout, boolean isHiddenCollapseMode)
  {
    _context = context;
    _sheetContainer = (ViewGroup) root;
    _isHiddenCollapseMode = isHiddenCollapseMode;

    _sheet = inflater.inflate(layout, _sheetContainer, false);
    if (_sheet.getId() == View.NO_ID)
    {
      _sheet.setId(View.generateViewId());
    }

    _sheetBehavior = new BottomSheetBehavior<>();
    _sheetBehavior.setHideable(true);
    _sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    _sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
    {
      @Override
      public void onStateChanged(View bottomSheet, int newState)
      {
        // A hidden sheet sits below the root, so its button would stay at the bottom edge.
        if (newState == BottomSheetBehavior.STATE_HIDDEN)
        {
          _btnMain.setVisibility(View.GONE);
        }

        OnStateChanged(bottomSheet, newState);
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset)
      {
        OnSlide(bottomSheet, slideOffset);
      }
    });
    ((CoordinatorLayout.LayoutParams) _sheet.getLayoutParams()).setBehavior(_sheetBehavior);
    _sheetContainer.addView(_sheet);

    // The button overlaps the sheet's top edge at its right end.
    _btnMain = new FloatingActionButton(context);
    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setAnchorId(_sheet.getId());
    params.anchorGravity = Gravity.TOP | Gravity.END;
    params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
    int margin = (int) (16 * context.getResources().getDisplayMetrics().density);
    params.setMargins(margin, margin, margin, margin);
    _btnMain.setVisibility(View.GONE);
    _sheetContainer.addView(_btnMain, params);

    _sheetContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        if (_sheetContainer.getHeight() > 0)
        {
          _sheetContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          onLayoutReady(_sheetContainer.getHeight(), _sheetContainer.getWidth());
          _sheet.requestLayout();
        }
      }
    });
  }

  /**
   * Shows the sheet expanded, or collapsed at peekHeight, with or without the main button.
   */
  public void show(int peekHeight, boolean showMainButton, boolean expand)
  {
    _sheetBehavior.setHideable(!_isHiddenCollapseMode);
    _sheetBehavior.setPeekHeight(peekHeight);
    _sheetBehavior.setState(expand ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
    _btnMain.setVisibility(showMainButton ? View.VISIBLE : View.GONE);
  }

  public void expand()
  {
    _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
  }

  public void collapse()
  {
    _sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }

  /**
   * In hidden collapse mode this collapses the sheet.
   */
  public void hide()
  {
    _sheetBehavior.setState(_isHiddenCollapseMode ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_HIDDEN);
  }

  public boolean isExpanded()
  {
    return _sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
  }

  public boolean isHidden()
  {
    return _sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
  }

  /**
   * Back collapses an expanded sheet. Returns true when it did.
   */
  public boolean onBackKeyPressed()
  {
    if (isExpanded())
    {
      collapse();
      return true;
    }

    return false;
  }

  protected void OnStateChanged(View bottomSheet, int newState)
  {
  }

  protected void OnSlide(View bottomSheet, float slideOffset)
  {
  }

  /**
   * Called once, when the root has first been laid out. Layout params changed here take effect.
   */
  protected void onLayoutReady(int rootHeight, int rootWidth)
  {
  }
}
