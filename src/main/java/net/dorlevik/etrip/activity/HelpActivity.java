/*
 * Shows a help page, read from a raw HTML resource, in a web view. initUI sets the view's
 * encoding, zoom, JavaScript and layout options and then calls localHtmlBlankSpace, which reads
 * the resource and loads it as data. Both steps catch and print any exception, so the screen still
 * opens when loading fails.
 */
package net.dorlevik.etrip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import net.dorlevik.etrip.R;
import net.dorlevik.etrip.utils.AnimationUtil;

public class HelpActivity extends BaseActivity {
	@ViewInject(R.id.help_info)
	private WebView info;
	@ViewInject(R.id.title_back)
	private ImageView back;
	@ViewInject(R.id.title_top)
	private TextView topTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewUtils.inject(this);
		initUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		topTitle.setText(R.string.help_title);

		try {
			
			// encoding is declared below initUI but, as an instance field, it is already set when
			// onCreate runs.
			info.getSettings().setDefaultTextEncodingName(encoding);
			info.getSettings().setBuiltInZoomControls(true); 
			info.getSettings().setUseWideViewPort(true);
			info.getSettings().setJavaScriptEnabled(true);
			info.getSettings().setUseWideViewPort(true); 
			info.getSettings().setLoadWithOverviewMode(true);
			info.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			info.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			localHtmlBlankSpace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String encoding = "UTF-8";
	private String mimeType = "text/html";

	private void localHtmlBlankSpace() {
		try {
			String contentData = "";
			try {
				InputStream is = getResources().openRawResource(R.raw.helpme); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String readLine = null;
				// readLine drops line terminators, so the lines are joined with no break between
				// them and text split across two lines loses the whitespace that separated it.
				while ((readLine = reader.readLine()) != null) {
					contentData += readLine;
				}
				reader.close();
				is.close();
			} catch (Exception e) {
				// A read failure leaves contentData holding what was read so far, possibly
				// nothing, and that is still loaded below.
				e.printStackTrace();
			}
			// The HTML is percent-encoded so characters such as '#' and '%' survive loadData; the
			// same encoding is passed as the charset. A space is %20, as the web view reads '+' as is.
			info.loadData(URLEncoder.encode(contentData, encoding).replace("+", "%20"), mimeType,
					encoding);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes first, then applies the push-to-right transition for leaving this screen.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
			AnimationUtil.animationPushToRight(this);
		}
	}
}
