/*
 * Sets up the app-update call by handing the kit, host override, URL and request factory to
 * AbstractAppSpiCall with the HTTP method fixed to PUT.
 */
package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.network.HttpMethod;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

/**
 * HTTP PUT REQUEST
 */
public class UpdateAppSpiCall extends AbstractAppSpiCall {

	public UpdateAppSpiCall(Kit kit, String protocolAndHostOverride, String url, HttpRequestFactory requestFactory) {
		super(kit, protocolAndHostOverride, url, requestFactory, HttpMethod.PUT);
	}
}
