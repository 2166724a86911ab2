package io.fabric.sdk.android.services.settings;

/**
 * Сущность со сроком действия
 */
public class SettingsData {
    public final AppSettingsData a;
    public final AnalyticsSettingsData e;
    public final PromptSettingsData c;
    public final FeaturesSettingsData d;
    public final long f;
    public final SessionSettingsData b;

    public SettingsData(final long expiryTime, final AppSettingsData identity,
                      final SessionSettingsData data, final PromptSettingsData headers,
                      final FeaturesSettingsData meta, final AnalyticsSettingsData body,
                      final BetaSettingsData flags, final int networkTimeoutMs,
                      final int codeForWebLoadException) {
        this.f = expiryTime;
        this.a = identity;
        this.e = body;
        this.c = headers;
        this.d = meta;
        this.b = data;
    }

    /**
     * Истёк ли срок действия к моменту now
     */
    public boolean a(final long now) {
        return this.f < now;
    }
}
