/*
 * Plays a video bundled as a raw resource of the app inside a VideoView fitted with a media
 * controller. onCreate points the view at an android.resource URI and gives it focus. Playback
 * only starts when the play image is tapped, which hides the image and shows the video view.
 */
package kr.co.mitetia.photoapp.intro;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.mitetia.photoapp.R;

public class YoutubeActivity extends AppCompatActivity {

    VideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        final VideoView videoView = (VideoView)findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // 앱 raw 리소스의 동영상
        String path = "android.resource://kr.co.mitetia.photoapp/" + R.raw.intro_video;
        // The URI joins the package name with the numeric raw resource id, so the package name in
        // the string must match the app's own for the video to resolve.
        Uri uri = Uri.parse(path);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.showContextMenu();


        final ImageView imageView = (ImageView) findViewById(R.id.btn_play);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });


    }
}
