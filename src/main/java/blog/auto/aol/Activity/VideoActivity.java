/*
 * Plays an MP4 whose address is built from the video id extra on the feed's video path, with the
 * platform's media controls attached, and starts playback as soon as the screen is created.
 */
package blog.auto.aol.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import blog.auto.aol.com.autoblog.R;

/**
 * Plays the video whose id comes in the KEY_VIDEO_ID extra, with the platform's media controls.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String videoId = getIntent().getStringExtra("KEY_VIDEO_ID");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // An id of "123" gives the address ending in "/video/123.mp4".
        videoView.setVideoURI(Uri.parse("https://www.carnews.example/api/iphone-app/video/" + videoId + ".mp4"));
        videoView.start();
    }
}
