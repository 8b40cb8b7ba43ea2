package blog.auto.aol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceBuildTest {
    @Test
    public void resourcesFromTheAaptStepLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Autoblog", app.getString(blog.auto.aol.com.autoblog.R.string.app_name));
        app.setTheme(blog.auto.aol.com.autoblog.R.style.AppTheme);
        View v = LayoutInflater.from(app).inflate(android.support.v7.appcompat.R.layout.abc_action_menu_item_layout, null);
        assertNotNull(v);
    }
}
