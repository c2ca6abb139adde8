// Stand-in for xUtils 2's ResponseInfo: the body of a successful response and its headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseInfo<T> {
    public final T result;
    private final Map<String, List<String>> headers;

    public ResponseInfo(T result, Map<String, List<String>> headers) {
        this.result = result;
        this.headers = headers;
    }

    /** The response headers of this name (case-insensitive); empty when there are none. */
    public Header[] getHeaders(String name) {
        List<Header> found = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                for (String value : entry.getValue()) {
                    found.add(new BasicHeader(entry.getKey(), value));
                }
            }
        }
        return found.toArray(new Header[0]);
    }
}
