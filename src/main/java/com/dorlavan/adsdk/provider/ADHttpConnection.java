/*
 * Sends one POST request built from mContentProvider and streams the response into mDataReceiver,
 * then reports one outcome to mConnectionListener on the main thread. connect() keeps network I/O
 * off the main thread: when called from the main looper the work is submitted to the shared
 * executor, otherwise executeThread runs inline. Every failure goes through onError, which spends
 * one unit of mRetryTimes and reposts execute() after mRetryDelay, or reports the error once the
 * count runs out. mRetryTimes is never reset, so the first attempt and all its retries share one
 * count.
 */
package com.dorlavan.adsdk.provider;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.util.ConnectionUtil;
import com.dorlavan.adsdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class ADHttpConnection {
	
	/**
	 * Used as both the connect timeout and the read timeout, in milliseconds.
	 */
	public int mTimeout = 15 * 1000; // 超时时间
	/**
	 * Counts total attempts rather than extra retries, because retry() decrements before it tests:
	 * with 3, the first two failures retry and the third is reported.
	 */
	public int mRetryTimes = 3; // 重试次数
	public int mRetryDelay = 3000; // 重试间隔（毫秒
	private boolean mDebug = false;
	
	public ContentProvider mContentProvider;
	public DataReceiver mDataReceiver;
	public ConnectionListener mConnectionListener;
	
	public ADHttpConnection(ContentProvider contentProvider, DataReceiver out) {
		this.mContentProvider = contentProvider;
		this.mDataReceiver = out;
	}
	
	public boolean isDebug() {
		return mDebug;
	}
	
	/**
	 * Below API level 8 this turns off HTTP keep-alive through a process-wide system property, so
	 * it affects every HttpURLConnection in the app, and it is never set back.
	 */
	private void keepAlive() {
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	public void connect() {
		keepAlive();
		execute();
	}

	private void execute() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			executeMain();
		} else {
			executeThread();
		}
	}

	/**
	 * Precondition: main thread only. It hands the request to the executor so that the blocking
	 * I/O runs off the UI thread.
	 */
	public void executeMain() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("This thread(non_ui) forbids invoke.");
		}
		submit();
	}
	
	private void submit() {
		// Exceptions that escape executeThread on the pool are caught here, so they become an
		// unknown-error callback instead of staying inside the returned Future.
		ConnectionUtil.getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				try {
					executeThread();
				} catch (Exception e) {
					LogUtil.e(e);
					onUnknownError();
				}
			}
		});
	}
	
	/**
	 * Precondition: must not run on the main thread, because it blocks on connect, write and read.
	 */
	public void executeThread() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("This thread(ui) forbids invoke.");
		}
		
		// No network is handled like any other failure, so it also goes through the retry
		// countdown.
		if (!ConnectionUtil.isAvailable()) {
			noNet();
		} else if (isDebug()) {
			endDebugSession();
		} else {
			HttpURLConnection connection = null;
			try {
				connection = open();
				addHeaders(connection);
				writeBody(connection);
				LogUtil.d("ADHttpConnection", "------------------------ connection starting -- " + LogUtil.formatObject(mContentProvider));
				// getResponseCode blocks until the server's status line arrives, which completes
				// the request whose body was written above.
				int statusCode = connection.getResponseCode();
				ADError error = parseError(statusCode);
				if (error != null) {
					LogUtil.d("ADHttpConnection", "error " + error.mErrorDes);
					onError(error);
					return;
				}
				
				if (isDebug()) {
					endDebugSession();
				} else {
					// On success the whole response body is copied into the receiver before read()
					// and notifyFinish run.
					read(connection);
					
					mDataReceiver.read();
					notifyFinish();
				}
			} catch (IOException e) {
				LogUtil.e(e);
				netError();
			} catch (Exception e) {
				LogUtil.e(e);
				onUnknownError();
			} finally {
				disconnect(connection);
				releaseReceiver();
			}
		}
	}
	
	private HttpURLConnection open() throws Exception {
		URL url = new URL(mContentProvider.getApiAddress());
		HttpURLConnection connection;
		if (ConnectionUtil.hasMobileProxy()) {
			connection = (HttpURLConnection) ConnectionUtil.open(url);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		// Caching is off and both directions are enabled because the request always writes a body
		// and reads a response.
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(mTimeout);
		connection.setReadTimeout(mTimeout);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		return connection;
	}
	
	private void writeBody(HttpURLConnection connection) throws IOException {
		OutputStream os = connection.getOutputStream();
		byte[] value = mContentProvider.getRequestBody();
        os.write(value);
        os.flush();
	}
	
	private void addHeaders(HttpURLConnection connection) {
		// Each value is turned into text with String.valueOf, so a null value is sent as the
		// string "null".
		HashMap<String, ?> headers = mContentProvider
				.getRequestParam();
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				connection.addRequestProperty(key,
						String.valueOf(headers.get(key)));
			}
		}
	}

	/**
	 * Only 2xx counts as success. For example, 304 or 500 yields error -2 with the message "http
	 * status code 304" or "http status code 500", and onError may retry it.
	 */
	private ADError parseError(int statusCode) {
		if (statusCode < 200 || statusCode >= 300) {
			return ADError.newInstance(
					-2, "http status code " + statusCode);
		}
		return null;
	}

	private boolean read(HttpURLConnection connection) throws IOException {
		LogUtil.d("ADHttpConnection", "executeThread read data in thread id "
				+ Thread.currentThread().getId());
		mDataReceiver.reset();
		
		// Copies the stream in 512-byte chunks and passes only the len bytes actually filled, so a
		// short final read does not forward stale bytes.
		byte[] buffer = new byte[512];
		int len = 0;
		InputStream is = connection.getInputStream();
		
		while ((len = is.read(buffer)) != -1) {
			mDataReceiver.write(buffer, len);
			if (isDebug()) {
				endDebugSession();
				return false;
			}
		}
		// On success the connection is closed here and again in executeThread's finally block.
		// disconnect catches any exception from the second call.
		mDataReceiver.disconnect();
		disconnect(connection);
		return true;
	}

	private void disconnect(HttpURLConnection connection) {
		if (connection != null) {
			try {
				connection.disconnect();
			}catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
	
	private void releaseReceiver() {
		if (mDataReceiver != null) {
			mDataReceiver.disconnect();
		}
	}
	
	/**
	 * data is null for every error report. The listener field is read once, so the posted callback
	 * uses the listener that was set at this moment.
	 */
	public void onFinish(final ADError error, final Object data) {
		final ConnectionListener listener = this.mConnectionListener;
		if (listener != null) {
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("ADHttpConnection", "------------ connection finished -- \n" + LogUtil.formatObject(mContentProvider)  + LogUtil.formatObject(mDataReceiver));
					listener.onFinish(ADHttpConnection.this, error, data);
				}
			});
		} else {
			LogUtil.d("ADHttpConnection", "------------ connection finished (no callback) -- \n" + LogUtil.formatObject(mContentProvider)  + LogUtil.formatObject(mDataReceiver));
		}
	}
	
	public void notifyFinish() {
		releaseReceiver();
		onFinish(mDataReceiver.getError(), mDataReceiver.getData());
	}
	
	public void noNet() {
		onError(ADError.newInstance(-1, "Net not available"));
	}
	
	public void netError() {
		error("network error");
	}
	
	public void error(String msg) {
		LogUtil.d("ADHttpConnection", "on net error");
		onError(ADError.newInstance(-2, msg));
	}
	
	public void onUnknownError() {
		onError(ADError.newInstance(Integer.MIN_VALUE, "unknow error"));
	}
	
	public void endDebugSession() {
		releaseReceiver();
	}
	
	/**
	 * With the default of 3, successive calls return true (2), true (1), false (0).
	 */
	public boolean retry() {
		mRetryTimes--;
		return mRetryTimes > 0;
	}

	/**
	 * Retries are posted to the main looper, so execute() finds itself on the main thread and goes
	 * through the executor again.
	 */
	public void onError(final ADError error) {
		releaseReceiver();
		
		if (retry()) {
			LogUtil.d("ADHttpConnection", "should retry to execute");
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("ADHttpConnection", "retry connection " + mRetryTimes);
					execute();
				}
			}, mRetryDelay);
		} else {
			LogUtil.d("ADHttpConnection", "on call back error = " + error.toString());
			onFinish(error, null);
		}
	}
}
