package com.dorlavan.adsdk.provider;

import java.util.HashMap;

/**
 * What one request sends: its address, its parameters (also sent as headers) and its body.
 */
public abstract class ContentProvider {
    public abstract String getApiAddress();

    public abstract byte[] getRequestBody();

    public abstract HashMap<String, String> getRequestParam();
}
