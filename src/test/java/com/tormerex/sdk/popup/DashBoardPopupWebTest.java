/*
 * Robolectric tests of the web popup, opened with a detail URL and a JSON string. They check the
 * signed URL it loads, the loading spinner and the JavaScript bridge calls that reach the
 * listener. They also check the retry-or-leave dialog on a main-frame load error, and hide and
 * dismiss. The listener records each call as a string in calls.
 */
package com.tormerex.sdk.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.tormerex.sdk.R;
import com.tormerex.sdk.base.SohaContext;
import com.tormerex.sdk.login.model.UserSdkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashBoardPopupWebTest {

    /**
     * Holds the listener calls in the order they arrive; an open call is stored as "url backup".
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private DashBoardPopupWeb popup;
    private View content;
    private WebView webView;
    private String url;

    @Before
    public void openPopup() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SohaContext.init(activity);
        UserSdkInfo user = new Gson().fromJson("{'detail_url':'https://example.com/detail'}", UserSdkInfo.class);
        // setWeb takes the activity, the user info whose detail_url starts the loaded URL, and a
        // JSON string.
        popup = DashBoardPopupWeb.getInstance().setWeb(activity, user, "{'user_id':42}")
                .setFunctionPopupWebListener(new DashBoardPopupWeb.OnFunctionPopupWebListener() {
                    public void onCloseFunctionWebListener() {
                        calls.add("close");
                    }

                    public void onRetryFunctionWebListener() {
                        calls.add("retry");
                    }

                    public void onOpenFunctionWebListener(DashBoardPopupWeb.GifCodeOpenObecjt open) {
                        calls.add(open.getUrl() + " " + open.getBackup());
                    }
                });
        popup.showPopup();
        content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        webView = content.findViewById(R.id.webView);
        // The first URL loaded on show, kept so later reloads can be compared with it.
        url = shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void opensAndLoadsTheSignedDetailUrl() {
        assertTrue(popup.isShowing());
        String prefix = "https://example.com/detail?signed_request=";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("&lang=en"));
        // Cuts out the part between the prefix and the language suffix.
        String signed = url.substring(prefix.length(), url.length() - "&lang=en".length());
        // 128 decoded bytes is one RSA block for a 1024-bit modulus, since (1024 + 7) / 8 = 128,
        // and EncryptorEngine.encryptData emits one such block per input chunk.
        assertEquals(128, Base64.getUrlDecoder().decode(signed).length);
        assertEquals(View.VISIBLE, content.findViewById(R.id.progressLoading).getVisibility());

        // Simulates the page finishing its load: the WebView shows, the spinner hides and a
        // javascript: load injects the bridge script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.progressLoading).getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:function AppSDKexecute"));
    }

    @Test
    public void bridgeHandsThePageCallsToTheListener() throws Exception {
        // Reaches the object registered under this name by reflection; setAccessible lifts Java
        // access checks on its method.
        Object bridge = shadowOf(webView).getJavascriptInterface("JavaScriptInterface");
        Method execute = bridge.getClass().getMethod("javaScriptInteract", String.class, String.class);
        execute.setAccessible(true);
        // The url and backup fields of the open payload reach the listener; retry leaves the popup
        // open and close dismisses it.
        execute.invoke(bridge, "open", "{\"url\":\"game://gift\",\"backup\":\"https://example.com/gift\"}");
        execute.invoke(bridge, "retry", "");
        assertTrue(popup.isShowing());
        execute.invoke(bridge, "close", "");
        assertFalse(popup.isShowing());
        assertEquals(List.of("game://gift https://example.com/gift", "retry", "close"), calls);
    }

    @Test
    public void loadErrorAsksToRetryOrLeave() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // An error that is not for the main frame must raise no dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebResourceRequest request = request(true);
        // Stub error for a failed host lookup.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Something went wrong. Please try again.", shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable, so the user must choose to retry or leave.
        assertFalse(shadowOf(dialog).isCancelable());

        // Retry hides the WebView, shows the spinner and reloads the same URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.progressLoading).getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
        // Leaving finishes the host activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private WebResourceRequest request(boolean mainFrame) {
        // The proxy answers getUrl with the loaded URL and every other call with mainFrame, which
        // is what isForMainFrame reads.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void callerHidesAndDismisses() {
        // Hiding keeps the window open, and only dismissPopup closes it.
        popup.hidePopup();
        assertEquals(View.GONE, content.getVisibility());
        popup.dismissPopup();
        assertFalse(popup.isShowing());
    }
}
