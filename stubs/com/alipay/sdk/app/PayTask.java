// Stand-in for the Alipay SDK's PayTask, a billing service: it answers unpaid (resultStatus 6001).
// testResultStatus is a hook for tests alone: only code under src/test may set it (e.g. to "9000"); nothing
// else sets it, so outside tests every payment stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Null except while a test has set it; then pay() answers with this status. */
    public static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** Returns the result in Alipay's form resultStatus={..};memo={..};result={..}; never null. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        if (status == null) {
            return "resultStatus={6001};memo={unpaid};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
