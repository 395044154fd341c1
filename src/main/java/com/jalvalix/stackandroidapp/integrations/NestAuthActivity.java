/*
 * Loads the authorization page in a WebView and watches for navigation to the configured redirect
 * URL. A redirect with a code parameter passes that code to JalvaLixManager.updateNestAuthCode.
 * Success returns RESULT_OK with the structure list under extra_structures, which NestActivity
 * reads. A redirect without a code returns RESULT_CANCELED, and a failed exchange finishes with no
 * result set, which Android delivers as canceled.
 */
package com.jalvalix.stackandroidapp.integrations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvalix.model.ApiError;
import com.jalvalix.model.Site;
import com.jalvalix.model.Site2;
import com.jalvalix.model.JalvaLixManager;
import com.jalvalix.stackandroidapp.CustomToolbarActivity;
import com.jalvalix.stackandroidapp.FailureReportingCallback;
import com.jalvalix.stackandroidapp.R;
import com.jalvalix.stackandroidapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class NestAuthActivity extends CustomToolbarActivity {

    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.progress)
    ProgressBar progressBar;

    private Site2 site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nest_auth_activity);
        ButterKnife.bind(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Assert.assertTrue(getIntent().hasExtra("extra_site"));
        // A missing key throws AssertionFailedError during creation; the site is passed unchanged
        // to the code exchange.
        this.site = getIntent().getParcelableExtra("extra_site");

        Assert.assertTrue(getIntent().hasExtra("extra_url"));
        final String url = getIntent().getStringExtra("extra_url");
        loadAuthPage(url);
    }

    private void loadAuthPage(final String url) {
        // Cookies, cache and history are cleared before loading, so an earlier login session is
        // not reused.
        AppUtils.clearCookies((Context) this);
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(url);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner is hidden once progress passes 25 rather than at 100, so the page
                // shows while it is still loading. Nothing shows the spinner again.
                if (newProgress > 25) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                final boolean override;
                // Only the redirect is intercepted, and returning true stops the WebView from
                // loading it. Example: redirect?code=abc exchanges abc, while redirect?error=x has
                // no code and cancels.
                if (url.startsWith(getString(R.string.url_nest_redirect))) {
                    override = true;
                    final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    final String authCode = sanitizer.getValue("code");
                    if (authCode == null) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        exchangeAuthCode(authCode);
                    }
                } else {
                    // Every other URL keeps the WebView's default handling.
                    override = super.shouldOverrideUrlLoading(view, url);
                }

                return override;
            }
        });
    }

    private void exchangeAuthCode(final String authCode) {
        JalvaLixManager.updateNestAuthCode(site, authCode, new FailureReportingCallback<List<Site.Structure>>(R.string.error_nest_s) {
            @Override
            public void onSuccess(List<Site.Structure> structures) {
                finishWithStructures(structures);
            }

            @Override
            public void onFailure(ApiError error) {
                // Closes the activity with no result set, then the superclass failure handling
                // still runs.
                finish();
                super.onFailure(error);
            }

            protected void finishWithStructures(final List<Site.Structure> structures) {
                // The structures are copied into an ArrayList because putParcelableArrayListExtra
                // accepts only that type.
                final ArrayList<Site.Structure> list = new ArrayList<>(structures);
                final Intent intent = new Intent();
                intent.putParcelableArrayListExtra("extra_structures", list);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
