/*
 * Overlays the activity with a full-screen WebView and a back button that load a given URL, and
 * records the outcome in webState. The state is "0" while open, "1" if closed without success, and
 * "2" when the return page reports success. isShowWeb blocks a second overlay until removeWebView
 * runs. isLoading blocks closing while a page loads. Callers read the result through getWebState.
 */
package com.cydatro.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class FtWeb {
	private FrameLayout m_webLayout;
	private WebView m_webView;
	private RelativeLayout topLayout;
	private Button backButton;
	private String webState = "0";
	private boolean isLoading = false;
	private boolean isShowWeb = false;
	private String payUrl;

	/**
	 * Returns null if an overlay is already open, otherwise "" at once. The flags are set before
	 * the UI work is queued, so an immediate repeat call is refused even though the views are
	 * built later on the UI thread.
	 */
	public String showWeb(final Activity activity, final String url) {
		if (isShowWeb) {
			return null;
		}
		isShowWeb = true;
		payUrl = url;
		webState = "0";
		activity.runOnUiThread(new Runnable() {
			public void run() {
				m_webLayout = new FrameLayout(activity);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				activity.addContentView(m_webLayout, layoutParam);
				m_webView = new WebView(activity);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setSupportZoom(false);
				m_webView.getSettings().setBuiltInZoomControls(false);
				m_webView.loadUrl(payUrl);
				m_webView.requestFocus();
				m_webView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						// Back closes the page only when nothing is loading. The back key is
						// consumed either way, so the activity never receives it while the page is
						// focused.
						if ((keyCode == KeyEvent.KEYCODE_BACK) && (!isLoading)) {
							removeWebView();
						}
						return keyCode == KeyEvent.KEYCODE_BACK;
					}
				});
				topLayout = new RelativeLayout(activity);

				backButton = new Button(activity);
				backButton.setText("返回");
				backButton.setTextSize(18.0F);
				backButton.setTextColor(Color.rgb(73, 165, 255));
				backButton.setBackgroundColor(Color.TRANSPARENT);
				backButton.getBackground().setAlpha(0);
				backButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				backButton.setPadding(83, 20, 0, 0);
				backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (!isLoading) {
							removeWebView();
						}
					}
				});
				topLayout.addView(m_webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				m_webLayout.addView(topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// The button is added after the WebView, so the RelativeLayout draws it on top of
				// the page.
				topLayout.addView(backButton);

				m_webView.setWebViewClient(new WebViewClient() {
					public ProgressDialog loadingView = null;

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links containing "tel:" are swallowed. Returning true without loading
						// leaves the current page, and every other link loads in this same view.
						if (url.indexOf("tel:") < 0) {
							view.loadUrl(url);
						}
						return true;
					}

					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						// Redirect chains reuse one dialog, which is only created when none is
						// showing.
						if (loadingView == null) {
							loadingView = ProgressDialog.show(activity, "提示", "努力加载中...", true);
						}
						isLoading = true;
					}

					public void onPageFinished(WebView view, String url) {
						if (loadingView != null) {
							loadingView.dismiss();
							loadingView = null;
						}
						isLoading = false;
						if (url != null) {
							// On the return page, is_success=T marks success before closing.
							// removeWebView then keeps "2" instead of turning it into "1".
							if (url.indexOf("http://service1.studio.example/api/alipay/return_url.aspx") >= 0) {
								if (url.indexOf("is_success=T") >= 0) {
									webState = "2";
								}
								removeWebView();
							} else if (url.indexOf("https://mclient.alipay.com/h5/cashierPay.htm") >= 0) {
								// On the cashier page the flag is forced back to true, so back and
								// the button cannot close the overlay until the next page finishes
								// loading.
								isLoading = true;
								Toast.makeText(activity, "充值即将完成，请稍等...", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
		return "";
	}

	public String getWebState() {
		return webState;
	}

	/**
	 * Runs from the UI listeners above. It detaches and destroys the views, then turns a
	 * still-open "0" into "1" (the user backed out). A recorded "2" is left unchanged.
	 */
	private void removeWebView() {
		isShowWeb = false;
		topLayout.removeView(m_webView);
		m_webView.destroy();
		topLayout.removeView(backButton);
		m_webLayout.removeView(topLayout);
		((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);
		topLayout.destroyDrawingCache();
		if (webState.equals("0")) {
			webState = "1";
		}
	}
}
