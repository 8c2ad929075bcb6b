package beldato.com.szandroid.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import beldato.com.szandroid.R;
import beldato.com.szandroid.update.AutoUpdateActivity;

/**
 * Shows the page passed in the intent extra "loadUrl" (the car track map).
 */
public class WebViewActivity extends AutoUpdateActivity {
    private WebView webView;

    @Override
    public int getView() {
        return R.layout.activity_webview;
    }

    @Override
    public void initComponent() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside this WebView instead of the browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void setDisplayValue() {
        webView.loadUrl(getIntent().getStringExtra("loadUrl"));
    }
}
