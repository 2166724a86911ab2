// Stand-in for a settings type of the crash-reporting kit (Fabric) that SettingsData names; no members are used.
package io.fabric.sdk.android.services.settings;

public class BetaSettingsData {
}
