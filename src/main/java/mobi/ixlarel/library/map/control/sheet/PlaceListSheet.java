/*
 * Bottom sheet listing every Places type in a grid; tapping a type's button reports it to the
 * hosting fragment. The sheet is built in hidden-collapse mode and opens with a peek of about one
 * and a half grid rows plus the toolbar. collapsed() shrinks the peek to the toolbar alone, and
 * the drag button expands the sheet.
 */
package mobi.ixlarel.library.map.control.sheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.utils.Places;

public class PlaceListSheet extends BaseMapSheet {
    private PlaceListListener _listener;

    View _toolbar;
    GridView _gridTypes;

    public PlaceListSheet(BaseMap fragment, LayoutInflater inflater, View view) {
        super(fragment, inflater, view, R.layout.sheet_place_list, true);
        // The cast throws ClassCastException unless the fragment implements PlaceListListener.
        _listener = (PlaceListListener) fragment;

        _toolbar = _sheet.findViewById(R.id.topToolbar);
        _gridTypes = _sheet.findViewById(R.id.gridTypes);
        _gridTypes.setAdapter(new GridAdapter(_context, Places.Types.values()));

        _sheet.findViewById(R.id.btnDrag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
    }

    public void initShow() {
        // Builds a throwaway first cell to measure one row; measure(0, 0) passes UNSPECIFIED
        // specs, so the cell takes its natural height.
        View childView = _gridTypes.getAdapter().getView(0, null, _gridTypes);
        childView.measure(0, 0);
        int rowHeight = childView.getMeasuredHeight();
        // rowHeight - rowHeight / 2 is half a row rounded up, e.g. a row of 101 gives 101 + 51
        // plus the toolbar, so one full row and half of the next fit under the toolbar.
        int peekHeight = rowHeight + (rowHeight - rowHeight / 2) + _toolbar.getHeight();
        show(peekHeight, false, false);
    }

    public void collapsed(){
        // The peek height is just the toolbar, which leaves the grid rows out of view.
        show(_toolbar.getHeight(), false, false);
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    /**
     * Each cell shows a type's label and icon; the ViewHolder kept in the view's tag saves
     * repeating the view lookups when GridView recycles a cell.
     */
    class GridAdapter extends ArrayAdapter {
        public GridAdapter(Context context, Places.Types[] types) {
            super(context, 0, types);
            _placeTypes = types;
        }

        Places.Types[] _placeTypes;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // check if the view already exists
            // if yes, no need to inflate and findViews again!!
            if (convertView == null) {
                // Inflate the Layout
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row root's layout parameters from XML are not
                // applied.
                convertView = inflater.inflate(R.layout.sheet_place_list_row, null);

                // well set up the ViewHolder
                holder = new ViewHolder();
                holder.btnType = convertView.findViewById(R.id.btnType);
                holder.lblType = convertView.findViewById(R.id.lblType);

                // store the holder with the view.
                convertView.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (ViewHolder) convertView.getTag();
            }

            // object item based on the position
            final Places.Types type = _placeTypes[position];

            holder.lblType.setText(type.text());
            holder.btnType.setImageResource(type.getDrawableResId(_context));
            // The listener is replaced on every bind, so a recycled cell reports the type at its
            // current position, not the one it first showed.
            holder.btnType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.onPlaceTypeSelected(type);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            FloatingActionButton btnType;
            TextView lblType;
        }
    }

    /**
     * Implemented by the fragment passed to the constructor and called with the tapped type.
     */
    public interface PlaceListListener {
        void onPlaceTypeSelected(Places.Types type);
    }
}
