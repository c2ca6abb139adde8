// Stand-in for Umeng social's UMShareAPI, a third-party sign-in service: it signs in a configured account.
// The account is in the system properties umeng.uid (required), umeng.name, umeng.gender ("男"/"女") and
// umeng.iconurl, whatever the platform; with no umeng.uid it reports an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Calls onStart, then (posted to the main thread) onComplete with the account, or onError. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = System.getProperty("umeng.uid");
                if (uid == null) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new IllegalStateException("no account is configured (system property umeng.uid)"));
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                data.put("name", System.getProperty("umeng.name"));
                data.put("gender", System.getProperty("umeng.gender"));
                data.put("iconurl", System.getProperty("umeng.iconurl"));
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** Nothing to pass on: the stand-in answers without leaving the app. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
