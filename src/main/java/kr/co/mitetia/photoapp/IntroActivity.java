/*
 * Runs a three-slide introduction before login, with the system bars hidden. When the user presses
 * done, it records in shared preferences that the intro has been passed, starts LoginActivity and
 * finishes itself.
 */
package kr.co.mitetia.photoapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.example.hasung.jarproject2.MySharedPreferences;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.login.LoginActivity;

/**
 * Intro 화면 넘겨 볼 수 있는 슬라이드, 완료 시 LoginActivity로 이동
 */

public class IntroActivity extends AppIntro2 {

    @Override
    public void init(Bundle savedInstanceState) {

        // 전체화면 (KitKat 이상은 immersive sticky)
        View decorView = getWindow().getDecorView();
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? uiFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : uiFlags);
        addSlide( AppIntroFragment.newInstance(
                "앱으로 사진찍고~",
                "보드판없이 편하게 찍으세요.\n\n가로/세로뷰, 크기/방향조절도 쉽게!",
                R.drawable.intro540_01,
                Color.parseColor("#358DD0")
        ));
        addSlide( AppIntroFragment.newInstance(
                "내 PC에 자동복사~",
                "귀찮게 옮기지 마세요.\n\n현장사진 앱으로 찍은 사진이\n내 컴퓨터에 자동복사됩니다",
                R.drawable.intro540_02,
                Color.parseColor("#86B02C")
        ));
        addSlide( AppIntroFragment.newInstance(
                "엑셀 생성까지!",
                "컴퓨터에서 몇번의 클릭으로 \n\n사진대지 엑셀생성도 한방에 OK!",
                R.drawable.intro540_03,
                Color.parseColor("#2CB06A")
        ));
        // Enables the progress button through which the user reaches onDonePressed.
        setProgressButtonEnabled(true);
    }

    @Override
    public void onDonePressed() {

        MySharedPreferences mypref = MySharedPreferences.getPref();
        // The flag is written before login starts, so it is already set once this screen is left.
        mypref.put(Constants.PREF_INTRO_PASSED, true); // 인트로 통과 여부 저장

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity( intent );
        // finish removes the intro from the back stack, so pressing back from login does not
        // reopen it.
        finish();
    }

    /**
     * Slide changes and next presses need no extra handling in this screen.
     */
    @Override
    public void onSlideChanged() {}

    @Override
    public void onNextPressed() {}
}
