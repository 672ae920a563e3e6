package mobi.ixlarel.library.core.component;

/**
 * Implemented by the app's Application to say whether SplashActivity may show the welcome screen.
 */
public interface WelcomeScreen
{
  boolean isWelcomeScreenEnabled();
}
