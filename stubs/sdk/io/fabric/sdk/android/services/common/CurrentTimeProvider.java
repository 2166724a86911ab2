// Stand-in for the clock type of the crash-reporting kit (Fabric) that SettingsJsonTransform names; no members are used.
package io.fabric.sdk.android.services.common;

public interface CurrentTimeProvider {
}
