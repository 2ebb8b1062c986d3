/*
 * Shows a web page inside the app: the launching intent's "url" and "title" extras fill a WebView
 * and the header text. The header back icon and the system back key both go through actionBack,
 * which steps back through WebView history before closing the screen.
 */
package com.milerex.fluidguy.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.milerex.fluidguy.R

class DocumentViewActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.document_viewer)

        val backButton = findViewById<ImageView>(R.id.back_imv)
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        val titleView = findViewById<TextView>(R.id.title_txv)
        titleView.text = title
        backButton.setOnClickListener {
            actionBack()
        }

        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // opening another app; with no url extra the view stays blank.
        webView.webViewClient = WebViewClient()

        if(url!=null)
            webView.loadUrl(url)

    }

    private fun actionBack() {
        if (webView.canGoBack())
            webView.goBack()
        else
            finish()
    }

    override fun onBackPressed() {
        actionBack()
    }

}
