package com.zf3.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class WebViewActivity extends Activity {

    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    final String url = intent.getStringExtra("url");
    final String embedJs = intent.getStringExtra("embedJs");
    // requestFeature must come before setContentView, which throws otherwise.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    WebView webView = new WebView(this);
    webView.getSettings().setAllowContentAccess(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page, including redirects and fallback pages, not only the
        // first URL.
        if (embedJs.length() > 0) {
          view.evaluateJavascript(embedJs, null);
        }
      }
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("intent")) {
          try {
            // The flag 1 is Intent.URI_INTENT_SCHEME, which parses "intent:" URIs; the parsed
            // intent is never launched, only its fallback URL is read.
            Intent intent = Intent.parseUri(url, 1);
            String fallback_url = intent.getStringExtra("browser_fallback_url");
            if (fallback_url != null) {
              view.loadUrl(fallback_url);
            }
          } catch (URISyntaxException e) {
            return true;
          }
          // Always true for intent URLs, whether or not parsing worked, so the WebView never tries
          // to load them directly.
          return true;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
          if (url.startsWith("fb://")) {
            if (host.contains("profile")) {
              return true;
            }
          }
        }
        // false lets the WebView load the URL itself.
        return false;
      }
    });
      setContentView(webView);
  }

    @Override
    public void onPause()
    {
        super.onPause();
        // Finishing on pause means that leaving the screen, for example to another app, closes the
        // page instead of keeping it for return.
        finish();
    }
}
