/*
 * Filters navigations in a web view. A url equal to the done_url string dismisses the privacy
 * trap, stores trapCloseClicked in AutoblogPreferences and starts Splashscreen. Urls that contain
 * the feed domain return false, so the WebView loads them itself. Every other url returns true, so
 * it is not loaded, and it registers a privacy client.
 */
package blog.auto.aol.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import blog.auto.aol.com.autoblog.R;

import com.quatador.mobile.privacy.IPrivacyTrapsManager;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;

class MyAppWebViewClient extends WebViewClient {
    private Context context;
    MyAppWebViewClient(Context context) {
        this.context = context;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("WEBVIEW", url);
        SharedPreferences preferences = context.getSharedPreferences("AutoblogPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // After Splashscreen starts, the method still goes on to the domain check below.
        if(url.equals(context.getString(R.string.done_url)))
        {
            IPrivacyTrapsManager privacyTrapManager = PrivacyTrapsManager.with(context);
            privacyTrapManager.onDismissTrap(null);

            editor.putBoolean("trapCloseClicked", true);
            editor.commit();

            Intent intent = new Intent(context, Splashscreen.class);
            this.context.startActivity(intent);
        }

        boolean returnValue = url.contains("newsfeed.example");

        if(!returnValue) {
            //Privacy Tracking
            boolean isRegisteredForPrivacy = preferences.getBoolean("isRegisteredForPrivacy", true);
            if(isRegisteredForPrivacy) {
                registerPrivacyClient();
                editor.putBoolean("isRegisteredForPrivacy", true);
                editor.commit();
            }

            returnValue = true;
        }

        return returnValue;
    }

    private void registerPrivacyClient() {
        //Register the client
        PrivacyManager.registerClient(new MyPrivacyClient());
    }
}
