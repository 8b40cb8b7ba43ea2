package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AdvancedWebView of the Android-AdvancedWebView library (im.delight.android.webview), which no
 * registry here serves. A WebView whose added HTTP headers go with every load.
 */
public class AdvancedWebView extends WebView {

    private final Map<String, String> httpHeaders = new HashMap<>();

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, new HashMap<String, String>());
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Map<String, String> headers = new HashMap<>(httpHeaders);
        headers.putAll(additionalHttpHeaders);
        super.loadUrl(url, headers);
    }
}
