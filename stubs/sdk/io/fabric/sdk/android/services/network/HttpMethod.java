// Stand-in for the HTTP method type of the crash-reporting kit (Fabric) that UpdateAppSpiCall uses.
package io.fabric.sdk.android.services.network;

public enum HttpMethod {
    PUT
}
