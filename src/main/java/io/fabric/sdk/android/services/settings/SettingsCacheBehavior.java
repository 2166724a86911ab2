package io.fabric.sdk.android.services.settings;

/**
 * Режим работы кэша при получении сущности из него
 */
public enum SettingsCacheBehavior {

    /**
     * Попытаться воспользоваться кэшем
     */
    USE_CACHE,

    /**
     * Не искать сущность в кэше
     */
    SKIP_CACHE_LOOKUP,

    /**
     * Возвращать сущность из кэша, даже если она просрочена
     */
    IGNORE_CACHE_EXPIRATION

}
