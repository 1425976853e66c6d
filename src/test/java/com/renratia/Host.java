package com.renratia;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.renratia.activity.RenraTiaNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What Android and Unity do for the tests: launching the host activity and reading the engine's log. */
public final class Host {

    /** Creates, starts and resumes RenraTiaNativeActivity, with Mixpanel kept off the network. */
    public static ActivityController<RenraTiaNativeActivity> launch() {
        MPConfig.getInstance(RuntimeEnvironment.getApplication()).setOfflineMode(() -> true);
        return Robolectric.buildActivity(RenraTiaNativeActivity.class).setup();
    }

    /** What the stand-in engine logged, oldest first. */
    public static List<String> unityLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The engine's last log line. */
    public static String lastUnityCall() {
        List<String> log = unityLog();
        return log.get(log.size() - 1);
    }
}
