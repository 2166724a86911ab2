// Stand-in for the crash-reporting kit type (Fabric) that Fabric.with starts and UpdateAppSpiCall refers to.
package io.fabric.sdk.android;

public class Kit {
}
