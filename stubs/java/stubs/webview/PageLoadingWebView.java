/*
 * Stand-in for the WebView renderer under Robolectric. Robolectric's WebView draws nothing and never
 * finishes loading a page on its own; this shadow reports each page given to loadDataWithBaseURL as
 * loaded, on the main looper's next pass, so that a WebViewClient's onPageStarted and onPageFinished
 * run as on a device. It renders nothing and runs no JavaScript.
 */
package stubs.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        new Handler(Looper.getMainLooper()).post(() -> {
            performSuccessfulPageLoadClientCallbacks();
            PageLoadingWebView.super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        });
    }
}
