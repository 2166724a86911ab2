package io.fabric.sdk.android.services.settings;

/**
 * How the cache is used when the settings are taken from it
 */
public enum SettingsCacheBehavior {

    /**
     * Try to use the cache
     */
    USE_CACHE,

    /**
     * Don't look for the settings in the cache
     */
    SKIP_CACHE_LOOKUP,

    /**
     * Return the settings from the cache, even if they have expired
     */
    IGNORE_CACHE_EXPIRATION

}
