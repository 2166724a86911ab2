// Stand-in for the HTTP request factory type of the crash-reporting kit (Fabric) that UpdateAppSpiCall names.
package io.fabric.sdk.android.services.network;

public interface HttpRequestFactory {
}
