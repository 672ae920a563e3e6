package mobi.ixlarel.roadex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.ixlarel.portlandvisualtraffic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "portland";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "12.0";
}
