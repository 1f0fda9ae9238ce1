/*
 * A static screen: the layout holds the texts, and the code only sets the toolbar title and the
 * back action.
 */
package kr.co.mitetia.photoapp.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.Util;

/**
 * Shows the terms of use and the privacy policy; the back image closes it.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Util.setStatusBarColor(this, R.color.black);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText("약관 및 개인정보취급방침");

        ImageView iv = (ImageView) findViewById(R.id.imageBack);
        // Made visible here; a tap simply finishes the activity, returning to whichever screen
        // opened it.
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
