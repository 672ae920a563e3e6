package mobi.ixlarel.roadex.module.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of cameras, one per route.
 */
public class Region {
    public List<Camera> Cameras = new ArrayList<>();

    private String _name;

    public Region(String name) {
        _name = name;
    }

    public String getName() { return _name; }
}
