// Stand-in for Mintegral's SDK factory: one SDK per process.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {
    private static MIntegralSDK sdk;

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sdk == null) sdk = new MIntegralSDK();
        return sdk;
    }
}
