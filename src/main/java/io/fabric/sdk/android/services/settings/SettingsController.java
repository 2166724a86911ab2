package io.fabric.sdk.android.services.settings;

/**
 * Интерфейс провайдера сущности с учётом кэша
 */
public interface SettingsController {
    SettingsData a();

    /**
     * Получение сущности в соответствии с указанным режимом кэша
     *
     * @param policy - режим, в соответствии с которым будет возвращена сущность
     */
    SettingsData a(final SettingsCacheBehavior policy);
}
