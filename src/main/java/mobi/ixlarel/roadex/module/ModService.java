package mobi.ixlarel.roadex.module;

import mobi.ixlarel.library.core.component.BaseService;

/**
 * The app's foreground service; all behavior comes from BaseService.
 */
public class ModService extends BaseService {
}
