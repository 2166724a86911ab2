package io.fabric.sdk.android.services.settings;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.services.network.HttpMethod;
import io.fabric.sdk.android.services.network.HttpRequestFactory;

/**
 * HTTP PUT REQUEST
 */
public class UpdateAppSpiCall extends AbstractAppSpiCall {

	public UpdateAppSpiCall(Kit context, String tag, String uri, HttpRequestFactory listener) {
		super(context, tag, uri, listener, HttpMethod.PUT);
	}
}
