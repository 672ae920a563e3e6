/*
 * Service with no members of its own; all behavior comes from ModService.
 */
package mobi.ixlarel.roadex;

import mobi.ixlarel.roadex.module.ModService;

public class AppService extends ModService {
}
