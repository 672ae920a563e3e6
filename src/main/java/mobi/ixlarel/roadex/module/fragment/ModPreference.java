package mobi.ixlarel.roadex.module.fragment;

import mobi.ixlarel.library.core.fragment.BasePreferenceFragment;

/**
 * Settings page; all behavior comes from BasePreferenceFragment, which loads R.xml.preferences.
 */
public class ModPreference extends BasePreferenceFragment {
}
