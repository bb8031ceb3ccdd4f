/*
 * Full-screen, title-less screen that shows a web page, built from two string resources, in a
 * WebView with JavaScript turned on. A progress bar is shown while pages load.
 * shouldOverrideUrlLoading routes each link: PDF links go to an external viewer, links outside the
 * base URL go to another app, and only links that contain the base URL stay in the WebView. The
 * close image, and the back key once the WebView has no history left, both start MainPSEActivity
 * and finish this screen.
 */
package com.misalia.pte;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.quararo.pte.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity implements
    OnClickListener {

    /**
     * Base URL; it is also the substring test that decides which links stay inside the WebView.
     */
    private String mURL = null;
    private WebView mWebview;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.webview_main);

        findViewById(R.id.closeImage)
            .setOnClickListener(this);

        mProgress = (ProgressBar) findViewById(R.id.progress);
        // The progress bar is registered too, but onClick acts only on closeImage, so clicking it
        // does nothing.
        mProgress.setOnClickListener(this);
        mURL = getString(R.string.come2merckBaseUrl);
        mWebview = (WebView) findViewById(R.id.webView);
        mWebview.setBackgroundColor(Color.TRANSPARENT);
        mWebview.loadUrl(mURL
            + getString(R.string.come2merckLangUrl));

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview
            .setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view,
                int errorCode, String description,
                String failingUrl) {
                // Hides the bar on error, since onPageFinished is not relied on to clear it.
                mProgress.setVisibility(View.GONE);

                super.onReceivedError(view, errorCode,
                    description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view,
                String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view,
                String url) {
                mProgress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(
                WebView view, String url) {
                // The PDF test comes first, so a PDF under the base URL also leaves the WebView.
                if (url.endsWith(".pdf")) {
                    Uri uri = Uri.parse(url);
                    Intent intent =
                        new Intent(
                            Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,
                        "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No PDF viewer installed: fall back to the online viewer
                        Intent intent2 =
                            new Intent(
                                Intent.ACTION_VIEW);
                        intent2.setDataAndType(
                            Uri.parse("http://docs.google.com/viewer?url="
                                + url),
                            "text/html");
                        startActivity(intent2);
                        Toast
                            .makeText(
                                WebViewActivity.this,
                                "No Application Available to View PDF",
                                Toast.LENGTH_SHORT)
                            .show();
                    }
                    // Returning true keeps the WebView from loading the PDF link itself.
                    return true;
                } else if (!url.contains(mURL)) {
                    // Any URL that does not contain mURL, such as a link to another domain, goes
                    // to whatever app handles ACTION_VIEW; if there is none, the error is only
                    // logged and the page stays where it is.
                    Intent intent =
                        new Intent(
                            Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Links under the base URL load inside the WebView as usual.
                    return super.shouldOverrideUrlLoading(
                        view, url);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, and leaves the screen only when there is
        // none left.
        if (mWebview != null && mWebview.canGoBack()) {
            // Navigate back
            mWebview.goBack();
        } else {
            // MainPSEActivity is started explicitly before finishing, so leaving by back or by
            // close lands on the same screen.
            startActivity(new Intent(this,
                MainPSEActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeImage) {
            startActivity(new Intent(this,
                MainPSEActivity.class));
            finish();
        }
    }
}
