package com.privalin.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privalin.R;
import com.privalin.Util.Func;

/**
 * Shows one of the backend's pages (FAQ, terms): the extra "Heading" is the toolbar title and the
 * extra "url" the page loaded in the WebView.
 */
public class PolicyActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Func.set_title_to_actionbarupdate(getIntent().getStringExtra("Heading"), PolicyActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        webView = (WebView) findViewById(R.id.webView);
        // Links on the page open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
