package net.dorlevik.etrip.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.dorlevik.etrip.R;

/**
 * A titled page: "title" goes into the title bar; with "content_type" 1, "url" (a web address or
 * a file:///android_asset page) is loaded.
 */
public class WebViewActivity extends BaseActivity {

	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@ViewInject(R.id.web_view)
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ViewUtils.inject(this);
		topTitle.setText(getIntent().getStringExtra("title"));
		// Links open inside this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		if (getIntent().getIntExtra("content_type", 0) == 1) {
			webView.loadUrl(getIntent().getStringExtra("url"));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
