/*
 * Shows the site's payment page for one package in a WebView and turns its result pages into app
 * navigation. onCreate reads the package id, configures the WebView, installs a client that checks
 * the URLs the page navigates to, and loads a pay URL built from the website address, the login
 * token and the package id. A navigation to the error path closes the screen. A navigation to the
 * success path shows a toast and opens language selection. The back key steps through the
 * WebView's history before leaving.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

public class PayActivity extends BaseActivity {

    public WebView webView;
    public String packageId;

    // Activity for displaying payment page in WebView

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        toolbarLayout.setVisibility(View.GONE);

        // Get package ID from intent
        packageId = getIntent().getStringExtra("package_id");

        // If the extra is missing, packageId is null and the concatenation below writes it as
        // "null".
        webView = findViewById(R.id.webView_pay);

        // Enable JavaScript and DOM storage
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // File and content access are turned off on API 33 and above and turned on below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
        } else {
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        
        // Set a mobile Chrome user agent
        String userAgent = "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36";
        webSettings.setUserAgentString(userAgent);

        webView.setWebChromeClient(new WebChromeClient());

        // Set WebViewClient to handle payment success/failure
        webView.setWebViewClient(new WebViewClient() {
            // Both overloads go to handleUrl; the request-based one is called from API 24 on and
            // the string one on older versions.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            // Compares only the URL path, so host and query don't matter: a path of
            // /paymentSuccessPage with a query string still counts as success. Returning true
            // keeps the WebView from loading the URL; returning false lets it load.
            private boolean handleUrl(String url) {
                Log.d("PayActivity", "URL : " + url);
                String path;
                try {
                    Uri parsedUri = Uri.parse(url);
                    // A null path or a parse failure gives an empty path, which matches neither
                    // page, so the URL loads normally.
                    path = parsedUri.getPath() != null ? parsedUri.getPath() : "";
                } catch (Exception e) {
                    path = "";
                }

                if ("/paymentErrorPage".equals(path)) {
                    // Payment failed, close activity
                    finish();
                    // The error page itself is not loaded because the activity is closing.
                    return true;
                } else if ("/paymentSuccessPage".equals(path)) {
                    // Payment successful
                    Toast.makeText(PayActivity.this, 
                        getLocalizedString(G.appContext, R.string.activity_buy_package_successful), 
                        Toast.LENGTH_SHORT).show();
                    // Return to language selection
                    Intent intent = new Intent(PayActivity.this, ChoseLanguageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("PayActivity", "Page Started : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("PayActivity", "Page Finished : " + url);
                super.onPageFinished(view, url);
            }

            // Load errors are only logged; the super calls keep the WebView's default handling.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("PayActivity", "Error : " + error.getErrorCode() + " - " + error.getDescription());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.e("PayActivity", "HTTP Error : " + errorResponse.getStatusCode());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("PayActivity", "SSL Error: " + error.getPrimaryError());
                // Refuse pages with invalid certificates
                handler.cancel();
            }
        });

        // Load payment page
        String payUrl = G.websiteUrl + "/pay?token=" + loginToken + "&package_id=" + packageId;
        // The logged URL leaves out the login token that the loaded URL carries.
        Log.d("PayActivity", "Loading URL : " + G.websiteUrl + "/pay?package_id=" + packageId);
        webView.loadUrl(payUrl);
    }




    @Override
    public final void onBackPressed() {
        // Back first walks pages visited inside the WebView; the activity closes only when none
        // are left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
