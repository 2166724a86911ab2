package f1.a.a.a.n.g;

import f1.a.a.a.n.b.k;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Интерфейс парсера сущности
 */
public interface v {
    /**
     * Парсинг сущности из JSON
     * @param headers параметры
     * @param json JSON представление сущности
     * @return сущность, созданная из JSON
     * @throws JSONException - ошибка парсинга
     */
    t a( k headers, JSONObject json) throws JSONException;
}
