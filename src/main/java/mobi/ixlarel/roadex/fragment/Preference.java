/*
 * Adds nothing to ModPreference, which supplies the whole settings page.
 */
package mobi.ixlarel.roadex.fragment;

import mobi.ixlarel.roadex.module.fragment.ModPreference;

public class Preference extends ModPreference {
}
