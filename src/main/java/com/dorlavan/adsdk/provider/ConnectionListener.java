package com.dorlavan.adsdk.provider;

import com.dorlavan.adsdk.error.ADError;

/**
 * Told on the main thread, once per connection and after its retries, how it ended.
 */
public interface ConnectionListener {
    void onFinish(ADHttpConnection con, ADError error, Object responseObject);
}
