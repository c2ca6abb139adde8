/*
 * Publishes the application object through a static getter once onCreate runs, and tracks open
 * activities through lifecycle callbacks: each activity is added when created and removed when
 * destroyed. exit() finishes whatever is in that list, then ends the process.
 */
package net.dorlevik.etrip;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It keeps the activities that are open so that exit() can close them
 * all.
 */
public class CustomAppllication extends Application {

    /**
     * Null until onCreate has run.
     */
    private static CustomAppllication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static CustomAppllication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every open activity and ends the process.
     */
    public void exit() {
        // Iterating over a copy keeps a removal made by the destroy callback from disturbing the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The list is emptied at once, since the process is killed next and the destroy callbacks
        // may never arrive.
        activities.clear();
        Process.killProcess(Process.myPid());
    }
}
