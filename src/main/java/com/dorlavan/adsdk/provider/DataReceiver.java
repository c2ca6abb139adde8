package com.dorlavan.adsdk.provider;

import com.dorlavan.adsdk.error.ADError;

/**
 * Collects a response body and decodes it into T and an error.
 */
public interface DataReceiver<T> {
    void reset();

    void write(byte[] data, int length);

    void read();

    void disconnect();

    ADError getError();

    T getData();
}
