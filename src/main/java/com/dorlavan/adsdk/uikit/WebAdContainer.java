/*
 * Shows a web ad page. On create it sets an ADView for the stored URL as the activity's content,
 * enables JavaScript and takes over the web view's downloads. Download requests go to
 * ApkDownloadManager, and the first finished page load reports success to the listener. Destroying
 * the container reports onWebDestroy once and drops its references.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.dorlavan.adsdk.app_download.ApkDownloadManager;
import com.dorlavan.adsdk.ui.ADView;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StringUtil;

public class WebAdContainer extends IAdContainer.SimpleAdContainer implements DownloadListener,ADView.WebLoadListener{
	
	public interface WebLoadListener{
		void onWebDestroy();
		void onLoadSuccess();
	}
	
	private String mUrl;
	private Activity mActivity;
	private WebLoadListener mWebLoadListener;

	public WebAdContainer(String url,WebLoadListener listener){
		mUrl = url;
		mWebLoadListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		
		// Called first so the title bar request comes before setContentView.
		super.onCreate(savedInstanceState, activity);
		mActivity = activity;
		ADView adView = new ADView(activity,mUrl,this);
		activity.setContentView(adView);
		WebView webView = adView.getWebView();
		
		webView.setDownloadListener(this);
		webView.getSettings().setJavaScriptEnabled(true); 
	}

	@Override
	public void onDestroy() {
		if(mWebLoadListener != null) {
			mWebLoadListener.onWebDestroy();
			// Cleared so the destroy callback fires at most once.
			mWebLoadListener = null;
		}
		
		mActivity = null;
		super.onDestroy();
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,String mimetype, long contentSize) {
		LogUtil.d("innerbrower executeThread to load url:" + url);
		//Here to call apk download.
		String packageName = StringUtil.splitPackageName(url);
		try {
			// The file is named after the package name split from the URL, or "unknown.apk" when
			// that comes back empty. Any failure from the download manager is only logged.
			ApkDownloadManager.getInstance().downloadApk(mActivity,url,packageName.isEmpty() ? "unknown.apk" : packageName);
		} catch (Exception e) {
			LogUtil.d("Webview loading exception with : ");
			LogUtil.e(e);
		}
	}

	@Override
	public void onLoadFinish(String url, boolean isFirst) {
		// Only the first load reports success; later loads, such as followed links, are ignored.
		if(isFirst){
			if(mWebLoadListener != null) mWebLoadListener.onLoadSuccess();
		}
	}
}
