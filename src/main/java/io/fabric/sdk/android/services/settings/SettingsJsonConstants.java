/*
 * Holds one constant, a string field set to null.
 */
package io.fabric.sdk.android.services.settings;

public class SettingsJsonConstants {
    public static final String a = null;
}
