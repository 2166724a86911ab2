package io.fabric.sdk.android.services.settings;

/**
 * Provides the settings, with the cache taken into account
 */
public interface SettingsController {
    SettingsData loadSettingsData();

    /**
     * Gets the settings as the given cache behavior says
     *
     * @param cacheBehavior - how the cache is used for the returned settings
     */
    SettingsData loadSettingsData(final SettingsCacheBehavior cacheBehavior);
}
