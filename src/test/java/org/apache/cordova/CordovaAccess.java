package org.apache.cordova;

import android.webkit.WebView;

/** Reaches what a CordovaActivity keeps protected: its web view, as the page's cordova.exec does. */
public class CordovaAccess {
    public static void exec(CordovaActivity activity, String action, String rawArgs) {
        activity.appView.getPluginManager().exec("MyPlugin", action, "cb", rawArgs);
    }

    public static WebView webView(CordovaActivity activity) {
        return (WebView) activity.appView.getView();
    }
}
