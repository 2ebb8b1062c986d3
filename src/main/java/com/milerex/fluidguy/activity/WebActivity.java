/*
 * Loads one URL into a WebView with JavaScript on, under a title bar whose back button closes the
 * screen. The static startWebActivity overloads all end in the four-argument one, which fills the
 * "url", "title" and "kind" extras.
 */
package com.milerex.fluidguy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.R;

/** Shows the page, PDF or document at the "url" extra in a WebView, under its "title". */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_viewer);
        ((TextView) findViewById(R.id.title_txv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back_imv).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public static void startWebActivity(Context context, String url) {
        // Title and kind are null here, so the title bar shows empty text.
        startWebActivity(context, url, null, null);
    }

    public static void startWebActivity(Context context, String url, String title) {
        startWebActivity(context, url, title, null);
    }

    /**
     * Every overload ends here, and a null title or kind is stored as a null extra.
     */
    public static void startWebActivity(Context context, String url, String title, String kind) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title).putExtra("kind", kind));
    }
}
