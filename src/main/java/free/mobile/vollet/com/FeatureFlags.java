/*
 * Holds a single app-wide switch, ENABLED, fixed to true.
 */
package free.mobile.vollet.com;

public final class FeatureFlags {
  public static final Boolean ENABLED = true;
}
