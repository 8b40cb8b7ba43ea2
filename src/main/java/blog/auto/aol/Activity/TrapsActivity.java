package blog.auto.aol.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import blog.auto.aol.com.autoblog.R;

/**
 * Shows the privacy trap page whose URI comes as the intent data. MyAppWebViewClient watches its
 * links; the done URL opens the splash again, and as the manifest keeps no history for this screen,
 * leaving it closes it.
 */
public class TrapsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traps);

        WebView webView = (WebView) findViewById(R.id.traps_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyAppWebViewClient(this));
        webView.loadUrl(getIntent().getData().toString());
    }
}
