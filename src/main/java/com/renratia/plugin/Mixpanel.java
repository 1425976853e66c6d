package com.renratia.plugin;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renratia.utils.ResourceUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's one Mixpanel instance, made with the token of the mixpanel_token resource.
 */
public class Mixpanel {

    private static MixpanelAPI instance;

    public static void init(Context ctx) {
        instance = MixpanelAPI.getInstance(ctx, ResourceUtil.getResourceString(ctx, ResourceUtil.mixpanel_token), false);
    }

    /** Registered properties are added to every event tracked after this call. */
    public static void registerSuperProperties(JSONObject properties) {
        instance.registerSuperProperties(properties);
    }

    public static void track(String eventName, Map<String, Object> properties) {
        instance.trackMap(eventName, properties);
    }

    /** Sends the queued events to Mixpanel. */
    public static void flush() {
        instance.flush();
    }
}
