package blog.auto.aol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.yahoo.mobile.client.android.snoopy.YSNYI13NUtil;

import testsupport.StandInServer;

/**
 * The start command (README, "Start"), not a test: surefire's name patterns leave it out. It starts the
 * stand-in server, launches the manifest's launcher activity under Robolectric and follows the activities
 * the app starts. Each screen it reaches is printed (activity, title, visible texts, list rows, web page)
 * and saved as a screenshot in target/app-start/. -Dsteps takes steps separated by ";": "tap:TEXT" taps
 * the list row or view showing TEXT (or labelled TEXT: an icon's content description, a toolbar action's
 * title), "drawer:TITLE" picks a drawer item, "search:QUERY" types and submits a search, "link:URL" follows
 * a link of the web page on screen, "swipe" turns the pager on screen one page on, "pull" pulls the list on
 * screen down to refresh it, "back" presses back. -Dconfig sets the stand-in feed's config flags, e.g.
 * "renderGUCE=1".
 *
 *   mvn -B test -Dtest=AppStart -Dsteps="tap:Next; tap:Next; tap:Done; drawer:Videos"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    static final String[] FEED_HOSTS = {"www.news-site.example", "www.carnews.example", "www.car-news.example",
            "www.motorfeed.example", "www.newsfeed.example"};

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int screens;
    private final Map<WebView, String> webLoads = new WeakHashMap<>();

    @Test
    public void start() throws Exception {
        StandInServer.start();
        File[] old = new File("target/app-start").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        String config = System.getProperty("config", "");
        if (!config.isEmpty()) setConfigFlags(config);
        try {
            Application app = RuntimeEnvironment.getApplication();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(top());
            settle();
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                if (stack.isEmpty()) break;
                System.out.println("> " + step);
                run(step);
                settle();
            }
            // the batched analytics go out as they would when the app is left
            YSNYI13NUtil.getYI13NInstance().flush();
            Thread.sleep(5000);
            System.out.println("analytics: target/stub-server/log/yql-events.log");
        } finally {
            if (!config.isEmpty()) setConfigFlags("");
        }
    }

    private void run(String step) throws Exception {
        Activity activity = top();
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1).trim() : "";
        if (step.startsWith("tap:")) {
            tap(activity.getWindow().getDecorView(), argument);
        } else if (step.startsWith("drawer:")) {
            NavigationView nav = find(activity.getWindow().getDecorView(), NavigationView.class);
            for (int i = 0; nav != null && i < nav.getMenu().size(); i++) {
                MenuItem item = nav.getMenu().getItem(i);
                if (item.isVisible() && item.getTitle().toString().equalsIgnoreCase(argument)) {
                    nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
            System.out.println("  no drawer item " + argument);
        } else if (step.startsWith("search:")) {
            SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
            if (search == null) System.out.println("  no search field here");
            else search.setQuery(argument, true);
        } else if (step.startsWith("link:")) {
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            if (web == null || shadowOf(web).getWebViewClient() == null) System.out.println("  no web page here");
            else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, argument)) web.loadUrl(argument);
        } else if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("swipe") || step.equals("pull")) {
            View root = activity.getWindow().getDecorView();
            View view = null;
            for (View shown : views(root)) {
                if (view == null && (step.equals("swipe") ? shown instanceof ViewPager : shown instanceof SwipeRefreshLayout)) view = shown;
            }
            if (view == null) System.out.println(step.equals("swipe") ? "  no pager here" : "  nothing here to pull");
            // swipe: right to left across most of the pager; pull: from the top of the list down
            else if (step.equals("swipe")) drag(root, view, view.getWidth() * 0.8f, view.getHeight() / 2f, view.getWidth() * 0.1f, view.getHeight() / 2f);
            else drag(root, view, view.getWidth() / 2f, view.getHeight() * 0.1f, view.getWidth() / 2f, view.getHeight() * 0.9f);
        } else {
            System.out.println("  unknown step (tap:TEXT, drawer:TITLE, search:QUERY, link:URL, swipe, pull, back)");
        }
    }

    // A finger's drag over the view, sent to the window in steps as a touch screen sends it.
    private static void drag(View root, View view, float fromX, float fromY, float toX, float toY) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Robolectric runs view animations without drawing them, and then a view's own onAnimationEnd, where
        // the refresh spinner calls the refresh listener, never runs: here they are drawn, frame by frame.
        ShadowView.setUseRealViewAnimations(true);
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + fromX + (toX - fromX) * i / 10, at[1] + fromY + (toY - fromY) * i / 10, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Robolectric draws no frames of its own, nor sets the frame time that drawing reads.
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        ShadowView.setUseRealViewAnimations(false);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // A list row first, then the clickable view that shows the text, an exact match before a partial one.
    private void tap(View root, String text) {
        for (boolean exact : new boolean[]{true, false}) {
            for (View view : views(root)) {
                if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    for (int i = 0; i < list.getCount(); i++) {
                        if (matches(rowText(list, i), text, exact)) {
                            list.performItemClick(null, i, list.getItemIdAtPosition(i));
                            return;
                        }
                    }
                } else if (view instanceof TextView && matches(((TextView) view).getText().toString(), text, exact)) {
                    click(view);
                    return;
                }
            }
        }
        // Then an icon by its label: an image button's content description, a toolbar action's title.
        for (boolean exact : new boolean[]{true, false}) {
            for (View view : views(root)) {
                if (view.getContentDescription() != null && matches(view.getContentDescription().toString(), text, exact)) {
                    click(view);
                    return;
                }
            }
        }
        System.out.println("  nothing shows " + text);
    }

    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static boolean matches(String shown, String text, boolean exact) {
        return exact ? shown.trim().equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase());
    }

    private void launch(Intent intent) {
        System.out.println("starts " + intent.getComponent().getShortClassName());
        Activity below = stack.isEmpty() ? null : top();
        if (below != null) {
            stack.get(stack.size() - 1).pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A screen without history ends once another starts over it.
        if (below != null && (noHistory(below) || (below.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0)) {
            below.finish();
        }
    }

    private static boolean noHistory(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // Runs the app's clock and network until it is quiet, following the activities it starts and finishes.
    private void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            boolean changed = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    launch(intent);
                } else {
                    outside(intent);
                }
                changed = true;
            }
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (stack.get(j).get().isFinishing()) {
                    boolean wasTop = j == stack.size() - 1;
                    stack.remove(j).pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                    changed = true;
                }
            }
            for (int j = 0; j < stack.size(); j++) {
                shadowOf(stack.get(j).get()).setIsTaskRoot(j == 0);
            }
            quiet = changed ? 0 : quiet + 1;
        }
        if (stack.isEmpty()) {
            System.out.println("the app has closed");
        } else {
            show(top());
        }
    }

    // What goes with it too: a chooser's own intent, a share's subject and text.
    private static void outside(Intent intent) {
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String chooser = chosen != null ? "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " : "";
        intent = chosen != null ? chosen : intent;
        System.out.println("opens outside the app: " + chooser + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.getType() != null ? " " + intent.getType() : ""));
        for (String extra : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
            if (intent.hasExtra(extra)) System.out.println("  sends " + extra.substring(extra.lastIndexOf('.') + 1).toLowerCase() + ": " + intent.getCharSequenceExtra(extra));
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void show(Activity activity) throws Exception {
        screens++;
        View root = activity.getWindow().getDecorView();
        // Lays out what changed since the last frame; a first drawing ends the pagers' scrolls.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("== screen " + screens + ": " + activity.getClass().getSimpleName() + ", title: " + title(activity));
        for (View view : views(root)) {
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                for (int i = 0; i < list.getCount(); i++) {
                    System.out.println("  row " + i + ": " + rowText(list, i));
                }
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
        }
        WebView web = find(root, WebView.class);
        if (web != null && web.isShown()) {
            // Robolectric's WebView keeps no history: each new load becomes its next page, as a browser's would.
            String loaded = shadowOf(web).getLastLoadedUrl();
            if (loaded != null && !loaded.equals(webLoads.put(web, loaded))) shadowOf(web).pushEntryToHistory(loaded);
            String page = web.getUrl();
            if (page == null && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
                page = "(html) " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
                while (link.find()) {
                    page += "\n  link: " + link.group(1);
                }
            }
            System.out.println("  web page: " + page);
        }
        VideoView video = find(root, VideoView.class);
        if (video != null) {
            System.out.println("  video: " + shadowOf(video).getVideoURIString());
        }
        NavigationView nav = find(root, NavigationView.class);
        if (nav != null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < nav.getMenu().size(); i++) {
                MenuItem item = nav.getMenu().getItem(i);
                if (item.isVisible()) items.append(items.length() > 0 ? ", " : "").append(item.getTitle());
            }
            System.out.println("  drawer: " + items);
        }
        File file = new File("target/app-start/" + String.format("%02d", screens) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static String title(Activity activity) {
        TextView title = activity.findViewById(blog.auto.aol.com.autoblog.R.id.navigationTitleTextView);
        return title != null && title.isShown() ? title.getText().toString() : activity.getTitle().toString();
    }

    private static String rowText(AdapterView<?> list, int position) {
        View row = ((android.widget.Adapter) list.getAdapter()).getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (View view : views(row, false)) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
            }
        }
        return text.toString();
    }

    // The views on screen in drawing order, without the rows inside lists (listed by their AdapterView).
    private static List<View> views(View root) {
        return views(root, true);
    }

    private static List<View> views(View root, boolean onScreen) {
        List<View> views = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE || onScreen && !root.getGlobalVisibleRect(new Rect())) return views;
        views.add(root);
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i), onScreen));
            }
        }
        return views;
    }

    // Hidden views too: a closed drawer is invisible.
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    // Sets the flags on every feed host ("" clears them).
    private static void setConfigFlags(String flags) throws Exception {
        for (String host : FEED_HOSTS) {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + host + "/api/iphone-app/feed/config.json").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(flags.getBytes(StandardCharsets.UTF_8));
            connection.getResponseCode();
            connection.disconnect();
        }
    }
}
