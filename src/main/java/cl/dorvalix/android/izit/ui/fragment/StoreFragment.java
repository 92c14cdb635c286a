/*
 * Shows a web-based store in a WebView, or a "no internet" view while the network is down. The
 * store URL comes from the app-wide drawer data, and if that data is missing a DrawerTask runs
 * first and the URL is loaded when it finishes. Between onStart and onStop, connectivity changes
 * reload the store, and so does showing the fragment again, but only while the no-internet view is
 * visible. An optional whisper-id filter, taken from the arguments or from
 * reloadStoreWithFilteredWhispers, is appended to the URL, and hiding the fragment clears it. Some
 * links are intercepted and passed to the host activity or to an external app.
 */
package cl.dorvalix.android.izit.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import cl.dorvalix.android.izit.IzitApp;
import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.download.DrawerTask;
import cl.dorvalix.android.izit.object.Drawer;
import cl.dorvalix.android.izit.utils.ConnectivityChangeManager;
import cl.dorvalix.android.izit.utils.Utils;

public class StoreFragment extends Fragment {

    /**
     * Bundle key read in onCreate and in reloadStoreWithFilteredWhispers; its value is appended to
     * the store URL as the whispers parameter.
     */
    public static final String PARAM_FILTER_WHISPER_IDS = "FILTER_WHISPER_IDS";

    /**
     * Host callbacks, assigned in onAttach by casting the host, so the host must implement all
     * three interfaces or attaching throws ClassCastException.
     */
    private OnRedirectToWhisperListener listener;

    private WebView webView;
    private ProgressBar progressBar;
    private View noInternetView;

    /**
     * Created in onStart and stopped and nulled in onStop, so connectivity callbacks only arrive
     * while the fragment is started.
     */
    private ConnectivityChangeManager connectivityChangeManager;

    private SnackBarListener snackBarListener;

    private OnForceReloadStoreListener reloadStoreListener;

    /**
     * Null means the full, unfiltered store; a non-null value is cleared when the fragment is
     * hidden while the network is available.
     */
    private String filterWhisperIds = null;

    /**
     * The extras become the fragment arguments, which onCreate reads for PARAM_FILTER_WHISPER_IDS.
     */
    public static StoreFragment newInstance(Bundle extras) {
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.filterWhisperIds = args.getString(PARAM_FILTER_WHISPER_IDS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnRedirectToWhisperListener) context;
        reloadStoreListener = (OnForceReloadStoreListener) context;
        snackBarListener = (SnackBarListener) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnRedirectToWhisperListener) activity;
        reloadStoreListener = (OnForceReloadStoreListener) activity;
        snackBarListener = (SnackBarListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    /**
     * The three views looked up here are used by loadStore, the no-internet helpers and the
     * WebView client callbacks, so none of those may run before this method.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.webView);
        noInternetView = view.findViewById(R.id.empty);
        progressBar = view.findViewById(R.id.progressBar);

        TextView txtNoInternet = view.findViewById(R.id.tv_empty);
        txtNoInternet.setText(getString(R.string.no_internet));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() == null){
            return;
        }

        // The first load happens only when the network is available; otherwise the spinner is
        // hidden and the no-internet view is shown, and that visible view is what later lets a
        // connectivity change or onHiddenChanged trigger the load.
        if(Utils.isNetworkStatusAvailable(getActivity())){
            loadStore();
        } else {
            progressBar.setVisibility(View.GONE);
            showNoInternetMessage();
        }
    }

    /**
     * Uses the cached store URL if there is one, treating null and "" alike as missing; otherwise
     * it fetches the drawer data asynchronously and loads the URL from its completion callback.
     */
    private void loadStore() {
        hideNoInternetMessage();
        String storeURL = getStoreURL();
        if(storeURL != null && !storeURL.equals("")){
            loadURLToWebView(storeURL);
        } else {
            loadDrawerItems();
        }
    }

    /**
     * A null bundle is ignored. A bundle without the key sets the filter to null, so the store
     * reloads unfiltered.
     */
    public void reloadStoreWithFilteredWhispers(Bundle bundle) {
        if (bundle != null) {
            this.filterWhisperIds = bundle.getString(PARAM_FILTER_WHISPER_IDS);
            loadStore();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startMonitoringNetworkChange();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMonitoringNetworkChange();
    }

    private void startMonitoringNetworkChange() {
        if(getActivity() == null){
            return;
        }
        // The callback can arrive off the UI thread or after the fragment is detached, so it
        // checks isAdded and posts its work to the UI thread.
        connectivityChangeManager = new ConnectivityChangeManager(getActivity(), new ConnectivityChangeManager.ConnectivityChangeListener() {
            @Override
            public void connectivityChanged(final boolean isConnected) {
                if(getActivity() != null && isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reloads only while the no-internet view is showing, so a
                            // connectivity change while the store is displayed does not reset the
                            // current page.
                            if(isNoInternetViewVisible() && isConnected){
                                loadStore();
                                dismissNoInternetSnackBar();
                            }
                        }
                    });
                }
            }
        });
        connectivityChangeManager.startMonitoring();
    }

    /**
     * Does nothing when monitoring never started, for example when getActivity() was null in
     * onStart.
     */
    private void stopMonitoringNetworkChange() {
        if (connectivityChangeManager != null) {
            connectivityChangeManager.stopMonitoring();
            connectivityChangeManager = null;
        }
    }

    /**
     * Cases: shown with network and the no-internet view visible reloads and dismisses the
     * message; shown without network while the store is displayed shows an indefinite message but
     * keeps the page; hidden with network and a filter set clears the filter and asks the host for
     * the full store. If the fragment is hidden without network, the filter is kept.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(getActivity() == null){
            return;
        }

        boolean isNetworkAvailable = Utils.isNetworkStatusAvailable(getActivity());
        if(!hidden){
            if(isNetworkAvailable){
                if(isNoInternetViewVisible()){
                    loadStore();
                    dismissNoInternetSnackBar();
                }
            } else {
                if(!isNoInternetViewVisible()){
                    showNoInternetSnackBar();
                }
            }
        } else {
            if (isNetworkAvailable) {
                if (filterWhisperIds != null) {
                    filterWhisperIds = null;
                    if (reloadStoreListener != null) {
                        reloadStoreListener.forceReloadFullStoreFromFilteredStore();
                    }
                }
            }
        }
    }

    /**
     * Example: a filter value "X" turns the URL into url + "&whispers=X"; with a null filter the
     * URL is loaded as given.
     */
    private void loadURLToWebView(String url) {
        if (filterWhisperIds != null) {
            url += "&whispers=" + filterWhisperIds;
        }

        // Both clients behave the same. On Android N and later the WebResourceRequest overload of
        // shouldOverrideUrlLoading is used, and on older versions the String overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            webView.setWebViewClient(new WebViewClient() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri requestUri = request.getUrl();
                    // Any URL whose authority is "inbox", matched case-insensitively, is not
                    // loaded; the host switches to the whisper list, and returning true stops the
                    // WebView from navigating.
                    if("inbox".equalsIgnoreCase(requestUri.getEncodedAuthority())){
                        listener.redirectToWhisperListFromStore();
                        return true;
                    } else if (requestUri.toString().startsWith("machapp")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(requestUri);
                        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            intent.setData(Uri.parse("market://details?id=cl.bci.sismo.mach"));
                            startActivity(intent);
                        }
                        return true;
                    }
                    // All other URLs keep the default handling and load inside the WebView.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The spinner is toggled for every page load, including in-page navigations,
                    // not only the first load.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri requestUri = Uri.parse(url);
                    if("inbox".equalsIgnoreCase(requestUri.getEncodedAuthority())){
                        listener.redirectToWhisperListFromStore();
                        return true;
                    } else if (requestUri.toString().startsWith("machapp")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(requestUri);
                        if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            intent.setData(Uri.parse("market://details?id=cl.bci.sismo.mach"));
                            startActivity(intent);
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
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
        }


        webView.loadUrl(url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) webSettings.setJavaScriptEnabled(true);
    }

    /**
     * Returns without doing anything when detached. The callback checks the network again because
     * it may have dropped while the task ran; if the URL is still missing afterwards, nothing
     * loads and the views stay as loadStore left them.
     */
    private void loadDrawerItems() {
        if(getActivity() == null){
            return;
        }
        DrawerTask task = new DrawerTask(getActivity(), new DrawerTask.OnDrawerTaskCompleteListener() {
            @Override
            public void onComplete() {
                if (isAdded() && getActivity() != null) {
                    if (!Utils.isNetworkStatusAvailable(getActivity())) {
                        progressBar.setVisibility(View.GONE);
                        showNoInternetMessage();
                    } else {
                        hideNoInternetMessage();
                        String storeURL = getStoreURL();
                        if (storeURL != null && !storeURL.equals("")) {
                            loadURLToWebView(storeURL);
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Returns null when the drawer data is absent or the fragment is not added; callers treat this
     * the same as an empty URL.
     */
    private String getStoreURL() {
        Drawer drawerList = IzitApp.getDrawerList();
        if(drawerList == null){
            return null;
        }
        if(!isAdded()){
            return null;
        }
        return drawerList.getStoreURL();
    }

    /**
     * The no-internet view and the WebView are shown one at a time; isNoInternetViewVisible reads
     * this state as the "needs reload" flag.
     */
    private void showNoInternetMessage() {
        noInternetView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void hideNoInternetMessage() {
        noInternetView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showNoInternetSnackBar() {
        if(snackBarListener != null){
            snackBarListener.showSnackBar(R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
        }
    }

    private void dismissNoInternetSnackBar() {
        if(snackBarListener != null){
            snackBarListener.dismissSnackBar();
        }
    }

    /**
     * False before onViewCreated has found the view.
     */
    private boolean isNoInternetViewVisible() {
        return noInternetView != null && noInternetView.getVisibility() == View.VISIBLE;
    }

    /**
     * Lets the host route back presses into the WebView history; false before the view exists.
     */
    public boolean canWebViewGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBackInWebView() {
        if(webView != null) {
            webView.goBack();
        }
    }

    /**
     * Implemented by the host and called when the page requests a link with authority "inbox".
     */
    public interface OnRedirectToWhisperListener {
        void redirectToWhisperListFromStore();
    }

    /**
     * Implemented by the host; the fragment uses it for an indefinite no-internet message and for
     * dismissing it on reload.
     */
    public interface SnackBarListener {
        void showSnackBar(@StringRes int messageResId, int duration);
        void dismissSnackBar();
    }

    /**
     * Implemented by the host and called when the fragment is hidden with a filter active and the
     * network available.
     */
    public interface OnForceReloadStoreListener {
        void forceReloadFullStoreFromFilteredStore();
    }
}
