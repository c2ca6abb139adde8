/*
 * Shows a WebView above a 1dp divider and a toolbar with back, forward, reload, open-in-browser
 * and close buttons, all stacked vertically. Links clicked in the page load in the same WebView.
 * After each page finishes, the back and forward buttons are enabled to match the history, and the
 * WebLoadListener gets the URL and whether this is the first finished page. The buttons act only
 * on mWebView, except close, which finishes the hosting Activity.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.ResourceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

public class ADView extends LinearLayout implements View.OnClickListener {
	private ImageButton mBtnBack;
	private ImageButton mBtnForword;
	private ImageButton mBtnReload;
	private ImageButton mBtnBrowser;
	private ImageButton mButtonClose;

	private LinearLayout mContent;

	private WebView mWebView;

	private Context mContext;
	private WebLoadListener mWebLoadListener;
	/**
	 * True until the first onPageFinished has been reported. It is passed to the listener as
	 * isFirst.
	 */
	private boolean isFirstTime = true;

	public ADView(Context context, String url, WebLoadListener webLoadListener) {
		super(context);
		this.mContext = context;
		this.mWebLoadListener = webLoadListener;
		setOrientation(VERTICAL);
		mWebView = new WebView(context);
		isFirstTime = true;
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(getWebViewClient());
		// A height of 0 with weight 1 lets the WebView take all the height left over after the
		// divider and the toolbar.
		addView(mWebView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));

		View divide = new View(context);
		divide.setBackgroundColor(Color.parseColor("#ececec"));
		addView(divide, LayoutParams.FILL_PARENT,
				(int) ViewUtil.dp2px(1, context));

		mContent = new LinearLayout(context);

		// When no background drawable is returned, the toolbar falls back to plain white.
		Drawable backgroundDrawable = getDrawable("appx_bg.9");
		if (backgroundDrawable == null) {
			mContent.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			mContent.setBackgroundDrawable(backgroundDrawable);
		}
		mContent.setOrientation(LinearLayout.HORIZONTAL);
		// init adds the buttons to mContent, so mContent must exist before it runs.
		init(context);
		addView(mContent,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void init(Context context) {
		mBtnBack = new ImageButton(context);
		mBtnBack.setBackgroundColor(Color.TRANSPARENT);
		// Back and forward start disabled because the history is empty. onPageFinished enables
		// them.
		mBtnBack.setEnabled(false);
		mBtnBack.setOnClickListener(this);
		mBtnBack.setImageDrawable(getDrawable("appx_pre_off", "appx_pre_on",
				"appx_pre"));
		// Each of the five buttons has weight 1, so the leftover toolbar width is split equally
		// among them.
		mContent.addView(mBtnBack, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1));

		mBtnForword = new ImageButton(context);
		mBtnForword.setEnabled(false);
		mBtnForword.setBackgroundColor(Color.TRANSPARENT);
		mBtnForword.setOnClickListener(this);
		mBtnForword.setImageDrawable(getDrawable("appx_next_off",
				"appx_next_on", "appx_next"));
		mContent.addView(mBtnForword, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

		mBtnReload = new ImageButton(context);
		mBtnReload.setOnClickListener(this);
		mBtnReload.setBackgroundColor(Color.TRANSPARENT);
		// null is passed for the disabled image because reload, browser and close are never
		// disabled, so they need only the normal and pressed images.
		mBtnReload.setImageDrawable(getDrawable(null, "appx_refresh_on",
				"appx_refresh"));
		mContent.addView(mBtnReload, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

		mBtnBrowser = new ImageButton(context);
		mBtnBrowser.setOnClickListener(this);
		mBtnBrowser.setBackgroundColor(Color.TRANSPARENT);
		mBtnBrowser.setImageDrawable(getDrawable(null, "appx_out_on",
				"appx_out"));
		mContent.addView(mBtnBrowser, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

		mButtonClose = new ImageButton(context);
		mButtonClose.setOnClickListener(this);
		mButtonClose.setBackgroundColor(Color.TRANSPARENT);
		mButtonClose.setImageDrawable(getDrawable(null, "appx_exit_on",
				"appx_exit"));
		mContent.addView(mButtonClose, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * StateListDrawable uses the first matching state in insertion order. A disabled button is
	 * also not pressed, so the disabled image must be added before the not-pressed one or it would
	 * never show. Pressed and enabled falls through to pressed.
	 */
	private StateListDrawable getDrawable(String disabled, String pressed, String normal) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Without a disabled image, a disabled button matches the not-pressed state and shows the
		// normal image.
		if (disabled != null) {
			stateListDrawable.addState(
					new int[] { -android.R.attr.state_enabled },
					new BitmapDrawable(getResources(),
							ResourceUtil.loadImg(disabled, this, getResources())));
		}
		stateListDrawable.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(getResources(), ResourceUtil.loadImg(normal,
						this, getResources())));
		stateListDrawable
				.addState(
						new int[] { android.R.attr.state_pressed,
								android.R.attr.state_enabled },
						new BitmapDrawable(getResources(), ResourceUtil
								.loadImg(pressed, this, getResources())));

		return stateListDrawable;
	}

	private Drawable getDrawable(String name) {
		Resources res = getResources();
		return ViewUtil.getDrawable(ResourceUtil.loadImg(name, this, res), res);
	}

	private WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.d("innerbrower executeThread to load url:" + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// History is checked after every finished page, so the button states follow both
				// link clicks and back or forward moves.
				mBtnBack.setEnabled(view.canGoBack());
				mBtnForword.setEnabled(view.canGoForward());
				if (mWebLoadListener != null) {
					mWebLoadListener.onLoadFinish(url, isFirstTime);
				}
				// The flag is cleared only after the call, so the listener sees true exactly once,
				// for the first finished page.
				if (isFirstTime) {
					isFirstTime = false;
				}
			}
		};
	}

	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void onClick(View view) {
		// Clicks are matched by object identity against the five buttons. Any other view is
		// ignored.
		if (view == mBtnBack) {
			goBack(view);
		} else if (view == mBtnForword) {
			goForward(view);
		} else if (view == mBtnReload) {
			reload(view);
		} else if (view == mBtnBrowser) {
			openInBrowser(view);
		} else if (view == mButtonClose) {
			close(view);
		}
	}

	protected void goBack(View view) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	protected void goForward(View view) {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	protected void reload(View view) {
		mWebView.reload();
	}

	protected void openInBrowser(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses the WebView's current URL, so the browser opens the page being viewed rather than
		// the url the view was built with.
		intent.setData(Uri.parse(mWebView.getUrl()));
		mContext.startActivity(intent);
	}

	protected void close(View view) {
		// Precondition: the view must have been built with an Activity context, or this cast
		// throws ClassCastException.
		Activity activity = (Activity) mContext;
		activity.finish();
	}

	/**
	 * Receives every finished URL. isFirst is true only for the first one.
	 */
	public interface WebLoadListener {
		public void onLoadFinish(String url, boolean isFirst);
	}
}
