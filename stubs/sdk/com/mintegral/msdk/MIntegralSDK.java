// Stand-in for the Mintegral SDK: configuration map, init and preload of a unit; it records what it is given.
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> config;
    public final List<Map<String, Object>> preloaded = new ArrayList<>();

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        this.config = config;
        Log.i("MIntegralSDK", "init " + config);
    }

    public void preload(Map<String, Object> properties) {
        preloaded.add(properties);
        Log.i("MIntegralSDK", "preload " + properties);
    }
}
