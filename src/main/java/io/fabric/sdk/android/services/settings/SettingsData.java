/*
 * Holds one parsed settings snapshot: app, session, prompt, features and analytics data plus the
 * time in milliseconds after which it counts as expired.
 */
package io.fabric.sdk.android.services.settings;

/**
 * Settings with an expiry time
 */
public class SettingsData {
    public final AppSettingsData appData;
    public final AnalyticsSettingsData analyticsSettingsData;
    public final PromptSettingsData promptData;
    public final FeaturesSettingsData featuresData;
    public final long expiresAtMillis;
    public final SessionSettingsData sessionData;

    public SettingsData(final long expiresAtMillis, final AppSettingsData appData,
                      final SessionSettingsData sessionData, final PromptSettingsData promptData,
                      final FeaturesSettingsData featuresData, final AnalyticsSettingsData analyticsSettingsData,
                      final BetaSettingsData betaSettingsData, final int settingsVersion,
                      final int cacheDuration) {
        this.expiresAtMillis = expiresAtMillis;
        this.appData = appData;
        this.analyticsSettingsData = analyticsSettingsData;
        this.promptData = promptData;
        this.featuresData = featuresData;
        this.sessionData = sessionData;
    }

    /**
     * Whether the settings have expired by currentTimeMillis
     */
    public boolean isExpired(final long currentTimeMillis) {
        // Strict comparison: with expiresAtMillis 1000, isExpired(1000) is false and
        // isExpired(1001) is true, so settings are still valid at their exact expiry time.
        return this.expiresAtMillis < currentTimeMillis;
    }
}
