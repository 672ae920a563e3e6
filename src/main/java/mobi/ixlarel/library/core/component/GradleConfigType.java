package mobi.ixlarel.library.core.component;

/**
 * Implemented by the app's Application to say whether it is a debug build.
 */
public interface GradleConfigType
{
  boolean isGradleDebugMode();
}
