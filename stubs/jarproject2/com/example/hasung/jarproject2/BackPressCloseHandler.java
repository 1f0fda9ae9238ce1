/*
 * Stand-in for BackPressCloseHandler of the outside jar com.example.hasung.jarproject2, which no
 * registry serves: the first Back shows a toast, a second Back within two seconds closes the screen.
 */
package com.example.hasung.jarproject2;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler {
    private static final long INTERVAL_MILLIS = 2000;
    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now > backKeyPressedTime + INTERVAL_MILLIS) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
