/*
 * Robolectric tests that drive the game activity through its web view. Each test opens a fresh
 * activity, acts on it through the `si` object, touches, sensor events or keys, and then reads
 * back the last URL the web view loaded. Messages to the page are `javascript:` URLs, so that URL
 * shows what was sent. The helpers idle the main looper before reading it, and they check each
 * item of a pack against the activity's `size`, `colors` and `ranges`.
 */
package com.weltevel.coronaclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.IntConsumer;

@RunWith(RobolectricTestRunner.class)
public class SkillzGameActivityTest {

    private static SkillzGameActivity open() {
        // `setup()` runs the activity through create, start and resume, so the page is already
        // loading when the test gets it.
        return Robolectric.buildActivity(SkillzGameActivity.class).setup().get();
    }

    private static String sent(SkillzGameActivity game) {
        // Runs the tasks queued on the main looper first, so that loads posted there have happened
        // before the last URL is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(game.mWebView).getLastLoadedUrl();
    }

    // checks each cell,colour,range item of the pack that the page was sent
    private static void assertPack(SkillzGameActivity game, int items, int ranges) {
        String url = sent(game);
        assertTrue(url, url.startsWith("javascript:packCreated('") && url.endsWith("')"));
        // Cuts off the 24 characters of `javascript:packCreated('` and the closing `')`. The rest
        // is split into items on `;`.
        String[] pack = url.substring(24, url.length() - 2).split(";");
        assertEquals(items, pack.length);
        for (String item : pack) {
            String[] field = item.split(",");
            assertEquals(3, field.length);
            // The cell is an index into a `size` by `size` board: with `size=4` it must lie in
            // 0..15.
            assertTrue(item, Integer.parseInt(field[0]) >= 0 && Integer.parseInt(field[0]) < game.size * game.size);
            assertTrue(item, Integer.parseInt(field[1]) >= 0 && Integer.parseInt(field[1]) < game.colors);
            // Range values must be below the given count: `ranges` for init items, and 1 for next
            // items, which allows only 0.
            assertTrue(item, Integer.parseInt(field[2]) >= 0 && Integer.parseInt(field[2]) < ranges);
        }
    }

    private static void swipe(SkillzGameActivity game, float fromX, float toX) {
        // A down, a move and an up along the line y=500, 50 ms apart, form a horizontal swipe of
        // known length.
        long t = SystemClock.uptimeMillis();
        game.mWebView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        game.mWebView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 500, 0));
        game.mWebView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 500, 0));
    }

    @Test
    public void loadsTheGameWithFirstTrueOnlyOnTheFirstRun() {
        // A second activity opened in the same test is loaded with `first=false`, so the first-run
        // flag outlives a single activity.
        assertEquals("https://game-host.example/?colors=2&ranges=4&size=4&init=3&mode=sc&first=true", sent(open()));
        assertTrue(sent(open()).endsWith("&mode=sc&first=false"));
    }

    @Implements(WebView.class)
    public static class ShadowDebuggedWebView extends ShadowWebView {
        /**
         * Stays null unless the activity calls the static setter. The test therefore needs an
         * actual call with false, not just the absence of a true.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = ShadowDebuggedWebView.class)
    public void aReleaseBuildKeepsWebContentsDebuggingOff() {
        open();
        assertEquals(Boolean.FALSE, ShadowDebuggedWebView.debugging);
    }

    @Test
    public void initItemsSendInitItemsOfTheMatch() {
        SkillzGameActivity game = open();
        game.si.getInitItems();
        assertPack(game, game.init, game.ranges);
    }

    @Test
    public void nextItemsSendTenItemsOfRangeZero() {
        SkillzGameActivity game = open();
        game.si.getNextItems();
        assertPack(game, 10, 1);
    }

    @Test
    public void swipeSendsItsDirectionAndAShortOneNothing() {
        SkillzGameActivity game = open();
        swipe(game, 100, 400);
        // A 300 px swipe to the right reads as east, and the same swipe back reads as west.
        assertEquals("javascript:deviceTilted('east')", sent(game));
        swipe(game, 400, 100);
        assertEquals("javascript:deviceTilted('west')", sent(game));
        swipe(game, 100, 150);
        // A 50 px swipe sends nothing new, so the last message is still the earlier west.
        assertEquals("javascript:deviceTilted('west')", sent(game));
    }

    @Test
    public void tiltSendsItsDirectionOncePerDelayFromTheCentreOfEachPack() throws InterruptedException {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(sensor);
        SkillzGameActivity game = open();
        // a roll of 0.2 rad to the right (1), to the left (-1) or none (0)
        IntConsumer roll = side -> sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {0, (float) Math.sin(0.1 * side), 0}).build());

        // updateBall keeps the real time of the last handled event
        roll.accept(0);
        // Sleeping just over a second makes the next roll fall outside the delay that follows the
        // level event.
        Thread.sleep(1001);
        roll.accept(1);
        assertEquals("javascript:deviceTilted('east')", sent(game));
        roll.accept(-1);
        // A left roll right after the right one comes within the delay and is dropped, so east
        // stays the last message.
        assertEquals("javascript:deviceTilted('east')", sent(game));
        Thread.sleep(1001);
        roll.accept(-1);
        assertEquals("javascript:deviceTilted('west')", sent(game));

        game.si.getNextItems();
        Thread.sleep(1001);
        // After a new pack, the same left roll that gave west before sends no tilt, so the pack
        // message stays last.
        roll.accept(-1);
        assertTrue(sent(game).startsWith("javascript:packCreated"));
    }

    @Test
    public void reportScoreEndsTheMatch() {
        SkillzGameActivity game = open();
        game.si.updateScore(5);
        // A running score update leaves the match open. Only `reportScore` finishes the activity.
        assertFalse(game.isFinishing());
        game.si.reportScore(12);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backLeavesWithExit() {
        SkillzGameActivity game = open();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does more than finish: it sets RESULT_OK with an EXIT extra of true for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        assertTrue(shadowOf(game).getResultIntent().getBooleanExtra("EXIT", false));
        assertTrue(game.isFinishing());
    }
}
