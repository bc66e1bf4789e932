/*
 * Shows the app's about page in a WebView and reports Google Play link clicks to analytics. A
 * delayed Runnable and the WebChromeClient together drive the SwipeRefreshLayout as a loading
 * spinner. Links inside the page load in place. A page opened as a new window gets a child WebView
 * that hands each navigation to an external ACTION_VIEW activity. onResume and onPause pass the
 * fragment lifecycle on to the WebView.
 */
package com.renrifen.watchface.lightsense.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrifen.watchface.lightsense.R;
import com.renrifen.watchface.lightsense.WatchfaceApplication;
import com.renrifen.watchface.lightsense.ga.GAHelper;

public class AboutFragment extends Fragment {
    public final static String ABOUT_URL = "https://about-page.example/webview/app/about.php?appid=";

    private static final String TAG = "AboutActivity";

    private static final String GOOGLE_PLAY_STORE = "play.google.com";
    private static final String GOOGLE_PLAY_STORE_PATH = "/store/apps/details";

    /**
     * Set in onCreateView and read by sendGooglePlayLinkClickToGA, which does nothing while it is
     * null.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        final Context context = getActivity();

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);

        // The spinner is turned on after one second. onProgressChanged turns it off again at 100,
        // and cancels it when the page loads before then.
        final Runnable showSpinner = new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(true);
            }
        };
        swipeRefreshLayout.postDelayed(showSpinner, 1000);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With multiple-window support on, links that open a new window (window.open or
        // target=_blank) reach onCreateWindow instead of loading in place.
        webSettings.setSupportMultipleWindows(true);

        // The package name is appended as the appid query value.
        webView.loadUrl(ABOUT_URL + context.getPackageName());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    swipeRefreshLayout.removeCallbacks(showSpinner);
                    swipeRefreshLayout.setRefreshing(false);
                } else if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new WebView is handed back through the WebViewTransport in resultMsg, and
                // sending the message completes the window creation. Returning true tells the
                // WebView that a window was created.
                WebView newWebView = new WebView(context);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // The child window never loads pages itself. Each URL is logged if it is a Play
                // link and then opened by whatever app handles ACTION_VIEW, and returning true
                // stops the child from loading it.
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Uri uri = Uri.parse(url);

                        if (uri != null) {
                            sendGooglePlayLinkClickToGA(uri);
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                });

                return true;
            }

        });


        // handle click google play url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    sendGooglePlayLinkClickToGA(uri);
                }

                // Returning false lets the main WebView load the link itself after it is logged.
                return false;
            }
        });


        // The screen name depends on whether WatchfaceApplication reports a first-time user.
        if (((WatchfaceApplication) mActivity.getApplication()).isNewUser()) {
            GAHelper.getInstance(mActivity).sendScreenName("FIRST OPEN ABOUT");
        } else {
            GAHelper.getInstance(mActivity).sendScreenName("OPEN ABOUT");
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        if (rootView != null) {
            WebView webView = (WebView) rootView.findViewById(R.id.webview);
            // Resumes WebView processing that onPause paused.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        View rootView = getView();
        if (rootView != null) {
            WebView webView = (WebView) rootView.findViewById(R.id.webview);
            // Pauses the WebView's processing, including JavaScript, before super.onPause while
            // the fragment is not in front.
            webView.onPause();
        }

        super.onPause();
    }

    /**
     * Logs only links with host play.google.com and path /store/apps/details. The "id" query
     * parameter is sent together with this app's package name, and is null when absent. For
     * example, ".../store/apps/details?id=a.b" is logged, but a path of "/store/apps/dev" is not.
     */
    private void sendGooglePlayLinkClickToGA(@NonNull Uri uri) {
        if (mActivity != null) {
            if (GOOGLE_PLAY_STORE.equals(uri.getHost())
                    && GOOGLE_PLAY_STORE_PATH.equals(uri.getPath())) {
                String app_package_name = uri.getQueryParameter("id");

                WatchfaceApplication app = (WatchfaceApplication) mActivity.getApplication();

                String currentClientApp = mActivity.getPackageName();
                if (app.isNewUser()) {
                    GAHelper.getInstance(mActivity).sendScreenName("FIRST OPEN URL");
                    GAHelper.getInstance(mActivity).sendEvent("FIRST OPEN URL",
                            currentClientApp, app_package_name);
                } else {
                    GAHelper.getInstance(mActivity).sendScreenName("OPEN URL");
                    GAHelper.getInstance(mActivity).sendEvent("OPEN URL",
                            currentClientApp, app_package_name);
                }
            }
        }
    }

}
