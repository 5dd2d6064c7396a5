/*
 * Robolectric tests of the splash screen: its intro sound, the logo animation, the two ways to
 * start a match, the release check and the back key. Before each test, every sound source is given
 * media info, and a fresh splash activity is built. The tests check the activity's `mp` player
 * through its shadow, and they check the next started activity.
 */
package com.weltevel.coronaclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private SplashScreenActivity splash;

    @Before
    public void open() {
        // Gives every source a 60000 ms duration and no preparation delay, so a sound is still
        // playing when a test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void opensWithIntroSoundAndLogoMovingInAndFadingIn() {
        assertEquals(R.raw.introsound, shadowOf(splash.mp).getSourceResId());
        assertTrue(splash.mp.isPlaying());

        // Advances the looper by the animation's configured length so that the logo reaches its
        // final margin and alpha.
        ShadowLooper.idleMainLooper(splash.getResources().getInteger(R.integer.splash_animation_duration), TimeUnit.MILLISECONDS);
        View logo = splash.findViewById(R.id.imageView);
        assertEquals(splash.getResources().getInteger(R.integer.logo_end_property_value),
                ((ConstraintLayout.LayoutParams) logo.getLayoutParams()).topMargin);
        assertEquals(1f, logo.getAlpha(), 0.001f);
    }

    @Test
    public void buttonAndLogoPlayTheButtonSoundAndStartAMatch() {
        splash.findViewById(R.id.mSkillzButton).performClick();
        // A click swaps the player to the button sound, which plays in place of the intro.
        assertEquals(R.raw.button, shadowOf(splash.mp).getSourceResId());
        assertTrue(splash.mp.isPlaying());
        // `getNextStartedActivity` takes the intent off the queue, so the logo click below must
        // start a second game activity of its own.
        assertEquals(SkillzGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        splash.findViewById(R.id.imageView).performClick();
        assertEquals(SkillzGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherReleaseStartsNoMatch() {
        // Sets the `release` meta-data to `web`. The activity is then built again so that a new
        // one sees the changed value.
        shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName())
                .applicationInfo.metaData.putString("release", "web");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        splash.findViewById(R.id.mSkillzButton).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backStopsTheSoundAndLeavesWithExit() {
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back stops the intro sound before it leaves with RESULT_OK and the EXIT extra.
        assertFalse(splash.mp.isPlaying());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertTrue(shadowOf(splash).getResultIntent().getBooleanExtra("EXIT", false));
        assertTrue(splash.isFinishing());
    }
}
