package cl.dorvalix.android.izit.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.DrawerTask;
import cl.dorvalix.android.izit.object.Drawer;
import cl.dorvalix.android.izit.utils.Log;

/**
 * Shows the String extra "url" in a WebView, with the optional extra "title" as the action bar
 * title. Links stay inside the WebView. Up and Back (with no page to go back to) finish with
 * RESULT_OK. Subclasses load a drawer page instead, through loadPageFromDrawer.
 */
public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    protected WebView webView;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The layout's toolbar is used only when the theme gives no action bar.
        if (getSupportActionBar() == null) {
            Toolbar toolbar = findViewById(R.id.web_toolbar);
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.web_progress);
        emptyView = findViewById(R.id.web_empty);

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Web links load here; other schemes (mailto:, tel:, market:) go to the app that
                // handles them.
                if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        loadPage();
    }

    protected void loadPage() {
        loadUrl(getIntent().getStringExtra("url"));
    }

    protected void loadUrl(String url) {
        Log.v(TAG, "url: " + url);
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    /**
     * The page's URL within the drawer; null for a plain WebViewActivity.
     */
    protected String getUrlFromDrawer(Drawer drawer) {
        return null;
    }

    /**
     * Loads getUrlFromDrawer from the stored drawer, fetching the drawer first when it is missing
     * or has no such item.
     */
    protected void loadPageFromDrawer() {
        Drawer drawer = IzitApp.getDrawerList();
        String url = drawer == null ? null : getUrlFromDrawer(drawer);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new DrawerTask(this, new DrawerTask.OnDrawerTaskCompleteListener() {
            @Override
            public void onComplete() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Drawer drawer = IzitApp.getDrawerList();
                loadUrl(drawer == null ? null : getUrlFromDrawer(drawer));
            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        close();
    }

    protected void close() {
        setResult(RESULT_OK);
        finish();
    }
}
