// Stand-in for the Mintegral SDK: configuration map, init and preload of a unit; it logs what it is given.
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        Log.i("MIntegralSDK", "init " + config);
    }

    public void preload(Map<String, Object> properties) {
        Log.i("MIntegralSDK", "preload " + properties);
    }
}
