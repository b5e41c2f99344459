/*
 * Shows a full-screen popup whose WebView loads the user's detail page with an encrypted signed
 * request and the current language appended as query parameters. Callers configure the shared
 * instance with setWeb and a listener and then call showPopup. When each page finishes loading, an
 * injected JavaScript function forwards page calls into a Java bridge, which runs on the UI thread
 * and turns close, open and retry commands into listener callbacks. A main-frame load error brings
 * up a dialog that either finishes the activity or reloads the same URL.
 */
package com.tormerex.sdk.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tormerex.sdk.R;
import com.tormerex.sdk.base.SohaOnClickListener;
import com.tormerex.sdk.language.LanguageManager;
import com.tormerex.sdk.login.model.UserSdkInfo;
import com.tormerex.sdk.login.presenter.BaseLoginContract;
import com.tormerex.sdk.utils.Alog;
import com.tormerex.sdk.utils.EncryptorEngine;
import com.tormerex.sdk.utils.LocaleManager;
import com.tormerex.sdk.utils.SohaDialog;

public class DashBoardPopupWeb implements View.OnClickListener {

    private static final String TAG = DashBoardPopupWeb.class.getSimpleName();
    private static final String WEB_CLOSE = "close";
    private static final String WEB_OPEN = "open";
    private static final String WEB_RETRY = "retry";

    /**
     * Lazily created shared instance returned by getInstance and by the chaining setters.
     */
    private static DashBoardPopupWeb dashBoardPopupWeb;
    private PopupWindow popupDashBoard;
    private View popupView;

    private Activity activity;
    private WebView webView;
    private ProgressBar progressLoading;

    /**
     * Holds the raw value from setWeb until showPopup replaces it with the prefixed, encrypted
     * query parameter.
     */
    private String signedRequest;

    private UserSdkInfo resUserInfo;
    private OnFunctionPopupWebListener popupWebListener;

    private BaseLoginContract.View baseView;
    private BaseLoginContract.Presenter presenter;

    public DashBoardPopupWeb() {
    }

    public static DashBoardPopupWeb getInstance() {
        if (dashBoardPopupWeb == null) dashBoardPopupWeb = new DashBoardPopupWeb();
        return dashBoardPopupWeb;
    }

    /**
     * Must be called before every showPopup, because showPopup reads activity and resUserInfo and
     * overwrites signedRequest with its encoded form.
     */
    public DashBoardPopupWeb setWeb(Activity activity, UserSdkInfo userInfo, String requestSigned) {
        this.activity = activity;
        resUserInfo = userInfo;
        signedRequest = requestSigned;
        return dashBoardPopupWeb;
    }

    public DashBoardPopupWeb setFunctionPopupWebListener(OnFunctionPopupWebListener onFunctionPopupWebListener) {
        popupWebListener = onFunctionPopupWebListener;
        return dashBoardPopupWeb;
    }

    public void hidePopup() {
        if (popupDashBoard != null)
            popupDashBoard.getContentView().setVisibility(View.GONE);
    }

    /**
     * Clears the reference only when the window was still showing, so isShowing is false
     * afterwards.
     */
    public void dismissPopup() {
        if (popupDashBoard != null)
            if (popupDashBoard.isShowing()) {
                popupDashBoard.dismiss();
                popupDashBoard = null;
            }
    }

    /**
     * Creates a new window and WebView on each call. The request string is encrypted with the
     * fixed key argument, and the URL becomes
     * detailUrl?signed_request=<encrypted>&lang=<language>.
     */
    public void showPopup() {
        Alog.LogE(TAG, "showPopup");
        View parent = activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.soha_popup_web, activity.findViewById(R.id.rl_banner));
        webView = popupView.findViewById(R.id.webView);
        progressLoading = popupView.findViewById(R.id.progressLoading);
        // The WebView stays hidden and the progress bar shows until onPageFinished.
        webView.setVisibility(View.GONE);
        popupDashBoard = new PopupWindow();
        popupDashBoard.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupDashBoard.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupDashBoard.setContentView(popupView);
        popupDashBoard.setClippingEnabled(false);
        popupDashBoard.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        popupDashBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        Alog.LogE(TAG, "detailUrl: " + resUserInfo.getDetailUrl());
        signedRequest = "signed_request=" + EncryptorEngine.encryptData(signedRequest, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCU+1bLfPmcY7qrF/dTbAtuJlv4R/FVc1WEH9HKU0jQjX/n/db9vz/x0i3te/bKLNEcwUhBu+PWPnOt/qVURG9BUT6RsCRFUn0CyGiUKoy45o9K/mJAHmbrNtrUB6ckrYLF75Y50nUNsBVHUDw8yQymmiOBT1gc/KM5s1xTz44LMwIDAQAB");
        String language = LocaleManager.getInstance().getLanguage(activity);
        setUpWebView(resUserInfo.getDetailUrl() + "?" + signedRequest + "&lang=" + language);
        // Replaces the empty dismiss listener set above, so dismissing the window stops any load
        // in progress.
        popupDashBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (webView != null) {
                    webView.stopLoading();
                }
            }
        });
    }

    /**
     * Enables JavaScript and DOM storage, registers the bridge under the name the injected script
     * calls, and starts the load, then applies the remaining settings to the same WebView.
     */
    private void setUpWebView(final String url) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
        webView.loadUrl(url);
        // INVISIBLE keeps the view in layout while loading; onPageFinished makes it visible.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // An HTTPS page may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setSupportZoom(false);
        if (url != null) {
            Log.e("URL_WEBVIEW", url + " ");
        }
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored; only a failed main page shows the dialog.
                if (!request.isForMainFrame()) return;
                SohaDialog.showDialog(activity, LanguageManager.getString("soha_error_generic"),
                        LanguageManager.getString("soha_cancel"),
                        LanguageManager.getString("soha_try_again"),
                        new SohaOnClickListener() {
                            @Override
                            public void onClick() {
                               // Cancelling finishes the whole host activity, not just the popup.
                               activity.finish();
                            }
                        },

                        new SohaOnClickListener() {
                            @Override
                            public void onClick() {
                                // Retry hides the page and shows the spinner again, then reloads
                                // the original URL with the same signed request.
                                webView.setVisibility(View.GONE);
                                progressLoading.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            }
                        }
                ).setCancelable(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String u) {
                super.onPageFinished(view, u);
                webView.setVisibility(View.VISIBLE);
                // Runs after every page finish, including redirects and retries, so the function
                // is defined again on each loaded page.
                progressLoading.setVisibility(View.GONE);

                // Expose AppSDKexecute to the page, forwarding calls to the Java bridge
                webView.loadUrl("javascript:" +
                        "function AppSDKexecute(method,value) {" +
                        "JavaScriptInterface.javaScriptInteract(method,value);" +
                        "}");
            }
        });
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void javaScriptInteract(final String method, final String value) {
            Alog.LogE(TAG, "javaScriptInteract: " + method + " - " + value);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Matches by substring in the order close, open, retry. A method such as
                    // "open_gift" counts as open, and a name containing both "close" and "open" is
                    // treated as close.
                    if (method.contains(WEB_CLOSE)) {
                        dismissPopup();
                        if (popupWebListener != null) {
                            popupWebListener.onCloseFunctionWebListener();
                        }
                    } else if (method.contains(WEB_OPEN)) {
                        if (popupWebListener != null) {
                            // Parses value as JSON with "url" and "backup" keys; parsing happens
                            // only when a listener is set.
                            GifCodeOpenObecjt gifCodeOpenObecjt = new Gson().fromJson(value, GifCodeOpenObecjt.class);
                            popupWebListener.onOpenFunctionWebListener(gifCodeOpenObecjt);
                        }
                    } else if (method.contains(WEB_RETRY)) {
                        if (popupWebListener != null) {
                            popupWebListener.onRetryFunctionWebListener();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    public boolean isShowing() {
        return (popupDashBoard != null && popupDashBoard.isShowing());
    }

    public interface OnFunctionPopupWebListener {
        void onCloseFunctionWebListener();
        void onRetryFunctionWebListener();
        void onOpenFunctionWebListener(GifCodeOpenObecjt gifCodeOpenObecjt);
    }


    /**
     * Gson target for the open command's JSON payload, passed on unchanged to
     * onOpenFunctionWebListener.
     */
    public class GifCodeOpenObecjt {

        @SerializedName("url")
        private String url;

        @SerializedName("backup")
        private String backup;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getBackup() {
            return backup;
        }

        public void setBackup(String backup) {
            this.backup = backup;
        }
    }
}
