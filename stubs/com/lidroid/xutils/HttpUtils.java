// Stand-in for xUtils 2's HttpUtils: real HTTP requests with HttpURLConnection, answered on the main thread.
// Each request runs on its own background thread; responses are not cached.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 15 * 1000;

    public HttpUtils() {
    }

    /** Connect and read timeout in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Accepted for the callers; this stand-in keeps no response cache. */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    /**
     * Sends the request; POST sends params as a form body, GET appends them (if any) to the url.
     * Ends in callBack.onSuccess (2xx, body as result) or onFailure (I/O error or other status).
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Each request gets a new daemon thread in this stub, while xUtils 2 runs requests on a
        // shared thread pool, and send here returns nothing, where xUtils returns a handler that
        // can cancel the request.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String form = params == null ? "" : params.toFormString();
                HttpURLConnection conn = null;
                try {
                    String target = method == HttpRequest.HttpMethod.GET && !form.isEmpty()
                            ? url + (url.contains("?") ? "&" : "?") + form : url;
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        byte[] body = form.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        String msg = code + " " + conn.getResponseMessage();
                        fail(callBack, new HttpException(msg, null), msg);
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) read(conn.getInputStream()),
                            conn.getHeaderFields());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new HttpException(e.toString(), e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
