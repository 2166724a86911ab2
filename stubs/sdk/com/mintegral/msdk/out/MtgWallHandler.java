// Stand-in for Mintegral's offer wall handler: load puts the entry view in the container; a click on the container opens the wall (logged).
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class MtgWallHandler {
    public static int wallOpens;
    private final ViewGroup container;
    private View entryView;

    public static Map<String, Object> getWallProperties(String appId, String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("unit_id", unitId);
        return map;
    }

    public MtgWallHandler(Map<String, Object> properties, Context context, ViewGroup container) {
        this.container = container;
    }

    public void setHandlerCustomerLayout(View view) {
        entryView = view;
    }

    public void load() {
        if (container == null) return;
        if (entryView != null && entryView.getParent() == null) container.addView(entryView);
        container.setOnClickListener(v -> {
            wallOpens++;
            Log.i("MtgWallHandler", "wall opened");
        });
    }
}
