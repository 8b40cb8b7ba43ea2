/*
 * Runs the launch sequence. onCreate starts an asynchronous config fetch, then a chain of
 * animations: the splash image fades, shrinks and moves, the toolbar logo fades in while the
 * splash fades out, and finally startApp routes to the tutorial on first launch or to the list
 * screen and finishes this activity. Separately, when the fetched config has renderGUCE equal to
 * "true" or "1", a cached or freshly fetched trap URI is opened in TrapsActivity after a
 * preference flag is recorded. The two paths run side by side, and neither waits for or checks the
 * other.
 */
package blog.auto.aol.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.AppConfig;
import blog.auto.aol.utility.APIManager;
import blog.auto.aol.utility.IAppConfigResult;

import com.android.volley.VolleyError;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.quatador.mobile.privacy.TrapsCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Splashscreen extends AppCompatActivity {

    public ImageView splashImage;
    public ImageView logoImageView;

    private AppConfig appConfig;
    /**
     * Static, so it is shared by every instance; checkTraps overwrites the same two keys on each
     * call.
     */
    static final Map<String, String> PARAMS = new HashMap<String, String>();

    private Object lock = new Object( );
    private boolean ready = false;

    @Override
    public void onAttachedToWindow(){

        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        ready=false;

        // Started before the layout is set; its callback may open the trap screen while the
        // animations are still running.
        getAppConfig(); //Fetch the remote config file
        setContentView(R.layout.activity_splashscreen);
        startAnimations();
    }

    public void checkTraps(){

        Log.d("TRAP","Trap URI check");
        PARAMS.put("signInUrl", "https://oidc.news-site.example/login");
        PARAMS.put("doneUrl", "https://www.news-site.example");


        // The cached trap is checked first, and only when none is cached is a network fetch made.
        // A successful fetch opens a non-null URI, and failures are only logged.
        Uri trap = PrivacyTrapsManager.with(this).getCachedTrap(null);

        if (trap == null) {
            PrivacyTrapsManager.with(this).fetchTrap(null, PARAMS, new TrapsCallback() {
                @Override
                public void success(Uri uri) {

                    Log.d("TRAP","Trap URI success");
                    // Handle returned URI

                    if ( uri != null ) {

                        showTrap(uri);
                    }
                }

                @Override
                public void failure(Exception ex) {

                    // Handle exception
                    Log.d("TRAP ERROR", String.valueOf(ex.getMessage()));
                }
            });
        }
        else {

            showTrap(trap);
        }
    }

    public void showTrap(Uri uri)
    {

        // The flag records that the trap screen was opened from the splash.
        SharedPreferences preferences = getSharedPreferences("AutoblogPreferences", MODE_PRIVATE);

        Log.d("TRAP","Trap URI"+uri);

        SharedPreferences.Editor editor =  preferences.edit();
        editor.putBoolean("trapPageShownInSplashScreen", true);
        // commit writes synchronously, so the flag is stored before the trap activity starts.
        editor.commit();

        Intent trapIntent = new Intent(this, TrapsActivity.class);
        trapIntent.setData(uri);
        // The splash is not finished here, so its animation chain goes on and startApp can still
        // run.
        startActivity(trapIntent);
    }

    public void setActionBarLogo(Integer logoResourceId) {

        LayoutInflater principalInflater = (LayoutInflater)this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        final View customTitleView = principalInflater.inflate(R.layout.actionbar_logo_spalshscreen, null);

        // Kept in a field so that showLogo can animate it; setActionBarLogo must run before that
        // animation starts.
        logoImageView = (ImageView) customTitleView.findViewById(R.id.logoView);
        logoImageView.setImageResource(logoResourceId);

        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(customTitleView);
    }

    private void startAnimations() {

        Animation alphaAnimation;
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        alphaAnimation.reset();

        splashImage = (ImageView)findViewById(R.id.splash);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each animation's end starts the next stage: fade, then move and shrink, then
                // logo swap, then startApp.
                moveViewToScreenCenter(splashImage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splashImage.startAnimation(alphaAnimation);
    }

    private void moveViewToScreenCenter(View view)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int initialPositions[] = new int[2];
        int finalPositions[] = new int[2];

        // The view is measured at the end scale (0.25) and at full scale to find how far its left
        // edge shifts when shrunk.
        view.setScaleX(1.25f*0.2f);
        view.setScaleY(1.25f*0.2f);
        view.getLocationOnScreen(initialPositions);
        view.setScaleX(1);
        view.setScaleY(1);
        view.getLocationOnScreen(finalPositions);

        // The integer difference is halved with integer division, then a quarter of the width and
        // 10 px are added. For example, with a scaled reading 150 px right of the full one and a
        // width of 400: -150/2 + 100 + 10 = 35, so the view moves 35 px left.
        float xDest = ((finalPositions[0] - initialPositions[0])/2);
        xDest += (1.25f*0.2f)*view.getWidth();
        xDest += 10;

        // Translating by minus the view's top moves it to the top of the screen.
        int yDest = finalPositions[1];

        // true makes every child share the linear interpolator; the 1000 ms duration applies to
        // each child, and fillAfter keeps the final shrink and offset after the end.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.setDuration(1000);
        set.setZAdjustment(400);
        set.setInterpolator(new LinearInterpolator());
        set.addAnimation(new ScaleAnimation((float)1, 1.25f*0.2f, (float)1, 1.25f*0.2f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new TranslateAnimation(0, -xDest, 0, -yDest));
        view.startAnimation(set);

        // Attached after startAnimation, but the animation only begins on a later frame, so
        // onAnimationEnd still reaches this listener.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showLogo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showLogo(){

        // The toolbar is installed only at this stage, so there is no action bar during the
        // earlier animations.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setActionBarLogo(R.drawable.autoblog_toolbar_logo);

        Animation fadeinAnimation;
        fadeinAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeinAnimation.setDuration(1000);
        fadeinAnimation.setFillAfter(true);
        // The logo fade-in and the splash fade-out run in parallel for 1000 ms each; only the
        // fade-out's end triggers startApp.
        logoImageView.startAnimation(fadeinAnimation);

        Animation fadeoutAnimation;
        fadeoutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeoutAnimation.setDuration(1000);
        fadeoutAnimation.setFillAfter(true);
        splashImage.startAnimation(fadeoutAnimation);

        fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startApp(){

        SharedPreferences preferences = getSharedPreferences("AutoblogPreferences", MODE_PRIVATE);
        // Defaults to true when the key is missing, so a fresh install goes to the tutorial.
        boolean isFirstAppLaunch = preferences.getBoolean("isFirstAppLaunch",true);

        if(isFirstAppLaunch){
            //writing this value into shared preference with a false value
            SharedPreferences.Editor editor =  preferences.edit();
            editor.putBoolean("isFirstAppLaunch", false);
            // Stored before navigating, so every later launch goes straight to the list screen.
            editor.commit();

            Intent intent= new Intent(this, TutorialActivity.class);
            intent.putExtra("launchedFromSplash", true);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // Finishing removes the splash from the back stack in both branches.
            finish();
        }
        else{
            Intent intent= new Intent(this, RiverListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Blocking GET of the config URL that reads the status code and the body line by line (line
     * breaks dropped) and only prints them; nothing is returned or stored. It must run off the
     * main thread, where Android rejects network calls.
     */
    private void getAppData() throws Exception{

        String url = "https://www.news-site.example/api/iphone-app/feed/config.json";

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // optional default is GET
        con.setRequestMethod("GET");

        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'GET' request to URL : " + url);
        System.out.println("Response Code : " + responseCode);

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        //print result
        System.out.println(response.toString());
    }

    public void getAppConfig(){

        IAppConfigResult appConfigResult = new IAppConfigResult(){

            @Override
            public void notifyError(VolleyError error) {
                // The failure is only logged; the animation chain and navigation go ahead
                // regardless.
                Log.d("ERROR", "app config fetch failed");
            }

            @Override
            public void notifySuccess(AppConfig output) {
                appConfig = output;
                // Traps are checked only when a config arrived and renderGUCE is exactly "true" or
                // "1"; any other value, including "TRUE", skips them.
                if(appConfig != null && (appConfig.renderGUCE.equals("true") || appConfig.renderGUCE.equals("1") )){
                    checkTraps();
                }
            }
        };

        APIManager apiManager = new APIManager();
        apiManager.fetchAppConfig("https://www.news-site.example/api/iphone-app/feed/config.json", this, appConfigResult);
    }
}
