/*
 * Splash screen that plays an intro sound, slides and fades in the logo, and launches Skillz when
 * the logo or button is tapped. The "release" meta-data value decides whether a tap launches
 * Skillz. The single MediaPlayer field is created in onCreate, replaced by a button sound on tap,
 * stopped on pause or back, and released in onDestroy. The font scale is pinned to 1 whatever the
 * system setting.
 */
package com.weltevel.coronaclash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.skillz.Skillz;
import com.skillz.SkillzActivity;

public class SplashScreenActivity extends SkillzActivity implements View.OnClickListener {

    private long splashTime = 1500;
    private ImageView mLogo;
    private Button mSkillzButton;
    private boolean skillzMode = true;

    /**
     * Defaults to "skillz"; onCreate overwrites it from the manifest meta-data, and if that lookup
     * throws, the default stays.
     */
    private String release = "skillz";

    private Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo app = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = app.metaData;
            release = (String)b.get("release");
        } catch (final Exception e) {
        }

        mSkillzButton = findViewById(R.id.mSkillzButton);
        mLogo = findViewById(R.id.imageView);
        // The logo and the button share this activity as click listener, so either one triggers
        // onClick.
        mLogo.setClickable(true);
        mLogo.setOnClickListener(this);


        mSkillzButton.setOnClickListener(this);
        mp = MediaPlayer.create(this, R.raw.introsound);
        mp.start();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Animate the logo's top margin and fade it in
        final int startValue = getResources().getInteger(R.integer.logo_start_property_value);
        final int endValue = getResources().getInteger(R.integer.logo_end_property_value);
        ValueAnimator logoAnim = ValueAnimator.ofInt(startValue, endValue);
        logoAnim.setDuration(getResources().getInteger(R.integer.splash_animation_duration));


        logoAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentPosition = (Integer) valueAnimator.getAnimatedValue();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mLogo.getLayoutParams();
                params.topMargin = currentPosition;
                mLogo.setLayoutParams(params);
                // Alpha runs from endValue/startValue at the first frame to 1 at the last; with
                // start 200 and end 50, position 200 gives 0.25 and position 50 gives 1.0.
                float alp = (float)(startValue+endValue-currentPosition)/startValue;
                mLogo.setAlpha(alp);

            }
        });
        logoAnim.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration configuration = new Configuration(newBase.getResources()
                .getConfiguration());
        // Ignoring the user's font size keeps text sizes fixed relative to the layout.
        configuration.fontScale = 1;

        applyOverrideConfiguration(configuration);
    }



    @Override
    public void onBackPressed(){
        mp.stop();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXIT", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The sound stops whenever the activity leaves the foreground.
     */
    @Override
    public void onPause(){
        mp.stop();
        super.onPause();
    }

    MediaPlayer mp;

    /**
     * Back stops the sound, then finishes with an EXIT extra of true, as onBackPressed also does.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mp.stop();
                Log.d("Log", "Got it");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("EXIT", true);
                setResult(RESULT_OK, resultIntent);
                finish();

                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( mp != null )
            mp.release();

        mp.release();


    }

    @Override
    public void onClick(View view) {

        // The previous player is released before its reference is replaced by the button-sound
        // player.
        mp.release();

        mp = MediaPlayer.create(this, R.raw.button);
        mp.start();

        // Skillz is launched only when the release value equals "skillz"; any other value just
        // plays the button sound.
        if(release.equals("skillz")) Skillz.launch(SplashScreenActivity.this);


    }



}
