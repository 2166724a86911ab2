package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.services.common.CurrentTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Интерфейс парсера сущности
 */
public interface SettingsJsonTransform {
    /**
     * Парсинг сущности из JSON
     * @param headers параметры
     * @param json JSON представление сущности
     * @return сущность, созданная из JSON
     * @throws JSONException - ошибка парсинга
     */
    SettingsData a( CurrentTimeProvider headers, JSONObject json) throws JSONException;
}
