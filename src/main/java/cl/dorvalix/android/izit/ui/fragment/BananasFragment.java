/*
 * Loads the URL given to newInstance into a WebView with JavaScript and DOM storage on, and shows
 * a progress bar from each page start until that page finishes. All navigation passes through
 * shouldOverrideUrlLoading. There, only links whose scheme is izit are stopped and turned into
 * calls on the hosting WhisperDetail. Every other scheme is left for the WebView to load.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.ui.WhisperDetail.WhisperDetail;

/**
 * Web page opened by an accept error with run_as "webview" (WhisperDetail.goToWebView), shown in
 * WhisperDetail's content_frame. Web links load here. A link with the izit scheme hands control
 * back to the detail: izit://accepted means the page completed the acceptance, so the detail is
 * shown with the whisper accepted; any other izit:// link just returns to the detail.
 */
public class BananasFragment extends Fragment {

    /**
     * Argument key shared by newInstance, which writes it, and onViewCreated, which reads it.
     */
    private static final String ARG_URL = "url";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The URL travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static BananasFragment newInstance(String url) {
        BananasFragment fragment = new BananasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bananas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.bananas_web_view);
        progressBar = view.findViewById(R.id.bananas_progress);

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only this String form is overridden. On newer platforms the default
                // request-based form delegates to it, so the check still runs.
                Uri uri = Uri.parse(url);
                if (!"izit".equalsIgnoreCase(uri.getScheme())) {
                    return false;
                }
                // When the host is not WhisperDetail, the izit link is still consumed by returning
                // true, and nothing happens.
                if (getActivity() instanceof WhisperDetail) {
                    WhisperDetail whisperDetail = (WhisperDetail) getActivity();
                    if ("accepted".equalsIgnoreCase(uri.getHost())) {
                        whisperDetail.goBackToWhisperDetailFragmentAndShowMonkey();
                    } else {
                        whisperDetail.goBackToWhisperDetailFragment();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }
        });
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }

        // With no arguments or no url, nothing is loaded and the page stays blank.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
