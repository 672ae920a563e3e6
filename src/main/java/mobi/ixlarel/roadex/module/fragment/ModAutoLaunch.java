/*
 * Lets the user pick which drawer page opens automatically when driving is detected, or none. Each
 * row of _features holds a label string id, a drawer item id and an icon id. The adapter marks the
 * row whose drawer id matches the saved preference. A tap saves the new id, starts or stops
 * driving detection in Aware, and redraws the list so the check mark moves. ModApp and
 * ModMainActivity read the same preference key.
 */
package mobi.ixlarel.roadex.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.aware.Aware;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.roadex.module.ModApp;
import mobi.ixlarel.roadex.module.R;

public class ModAutoLaunch extends BaseFragment {

    /**
     * Holds the chosen drawer item id; 0 means auto launch is off.
     */
    public static final String PREF_KEY_AUTO_LAUNCH_DRAWER_ID =  "pref_key_auto_launch_drawer_id";

    ListView _list;
    MyAdapter _adapter;
    /**
     * Rows are {label string id, drawer id, icon id}; the adapter and the click handler index them
     * as 0, 1 and 2.
     */
    protected List<Integer[]> _features;



    public ModAutoLaunch() {
        super();

        _features = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The none row uses drawer id 0, matching the preference default, so it shows as checked
        // when nothing has been saved.
        _features.add(new Integer[]{R.string.auto_launch_none, 0, 0});
        _features.add(new Integer[]{R.string.menu_camera_map, R.id.drawer_camera_map, R.drawable.ic_voice_chat_black_48dp});
        _features.add(new Integer[]{R.string.menu_favorite, R.id.drawer_favorite_camera, R.drawable.ic_favorite_border_black_48dp});
        _features.add(new Integer[]{R.string.multimap, R.id.drawer_multimap, R.drawable.ic_dashboard_black_48dp});
        _features.add(new Integer[]{R.string.menu_cruise_mode, R.id.drawer_cruise_mode, R.drawable.ic_near_me_black_48dp});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auto_launch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _adapter = new MyAdapter(getActivity(), _features);

        _list = view.findViewById(R.id.list);
        _list.setAdapter(_adapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Driving detection changes only on a transition. Choosing none stops it, moving
                // from none to a page starts it, and switching between two pages leaves it
                // running; for example, old 0 and new drawer_multimap starts detection.
                int oldDrawerId = ModApp.Prefs.getInt( PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0 );

                Integer[] item = (Integer[]) _list.getItemAtPosition(position);
                int drawerId = item[1];
                if( drawerId == 0 )
                    Aware.get().stopDrivingDetection();
                else if( oldDrawerId == 0 )
                    Aware.get().startDrivingDetection();

                ModApp.Prefs.edit()
                        .putInt(PREF_KEY_AUTO_LAUNCH_DRAWER_ID, drawerId )
                        .apply();

                // Redrawing reruns getView, which rereads the preference and moves the check mark.
                _adapter.notifyDataSetChanged();
            }
        });
    }

    class MyAdapter extends ArrayAdapter<Integer[]> {

        private List<Integer[]> _items;

        public MyAdapter(Context context, List<Integer[]> objects) {
            super(context, 0, objects);

            _items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
            // reuse the holder and only get new content.
            if (convertView == null) {
                convertView = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.auto_launch_row, null);

                viewHolder = new ViewHolder();
                viewHolder.lblText = convertView.findViewById(R.id.lblText);
                viewHolder.imgChecked = convertView.findViewById(R.id.imgChecked);
                viewHolder.imgIcon = convertView.findViewById(R.id.imgIcon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            viewHolder.lblText.setText( getString( _items.get(position)[0] ) );

            // The preference is read for every row drawn, so a change shows up on the next redraw.
            int oldDrawerId = ModApp.Prefs.getInt(PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0 );
            viewHolder.imgChecked.setVisibility(_items.get(position)[1] == oldDrawerId ? View.VISIBLE
                    : View.INVISIBLE);
            viewHolder.imgIcon.setImageResource(_items.get(position)[2]);

            return convertView;
        }

        private class ViewHolder {

            TextView lblText;
            ImageView imgChecked;
            ImageView imgIcon;

        }
    }


}
