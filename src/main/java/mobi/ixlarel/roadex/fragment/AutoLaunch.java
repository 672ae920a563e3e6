/*
 * Adds nothing to ModAutoLaunch; the auto launch page behavior all lives there.
 */
package mobi.ixlarel.roadex.fragment;

import mobi.ixlarel.roadex.module.fragment.ModAutoLaunch;

public class AutoLaunch extends ModAutoLaunch {
}
