package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the jsbridge library: only the members this app calls. The page reaches the app
 * through window.WebViewJavascriptBridge.callHandler(name, data), which runs the handler
 * registered under that name on the main thread (a name with no handler is ignored). Handlers
 * get no answer channel (null), as the app's handlers answer nothing.
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageBridge(), "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    private class PageBridge {
        private final Handler main = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void callHandler(String handlerName, String data) {
            main.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, null);
                }
            });
        }
    }
}
