package mobi.ixlarel.roadex.module.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.roadex.module.R;

/**
 * Page of two live traffic maps side by side. The layout holds the SingleMapFragment panes, each
 * named by its view id.
 */
public class ModMultimap extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multimap, container, false);
    }
}
