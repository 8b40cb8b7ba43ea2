/*
 * Starts VideoActivity with a video id and checks that the VideoView was told to play. It then
 * opens the URI the player was given and expects an HTTP 200 answer served as video/mp4.
 */
package blog.auto.aol.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import blog.auto.aol.com.autoblog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;

import testsupport.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void theVideoScreenPlaysTheVideoServedForItsId() throws Exception {
        StandInServer.start();
        // The id travels under the same "KEY_VIDEO_ID" extra that the article page's video link
        // puts on its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("KEY_VIDEO_ID", "5002");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        // START means start() was called on the player during setup, without any tap.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Fetching the player's URI proves it points at something the server actually serves, not
        // merely that a URI was set.
        HttpURLConnection stream = (HttpURLConnection) new URL(player.getVideoURIString()).openConnection();
        assertEquals(200, stream.getResponseCode());
        assertEquals("video/mp4", stream.getContentType());
    }
}
