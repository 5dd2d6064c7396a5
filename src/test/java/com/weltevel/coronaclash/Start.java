/*
 * Runs the app from its launcher intent to the game page under Robolectric. It can be started from
 * `main` or run as an ordinary test.
 */
package com.weltevel.coronaclash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

// The start: Robolectric is the host. Opens the launcher activity as a device would, presses its
// button, follows the intent that this starts into the game screen and prints what the page was sent.
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Runs this class through JUnitCore so that it can be started as a plain program. It
        // prints each failure's trace and exits with 0 on success and 1 otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the activity class named in the intent's component, so any intent that the app
        // starts can be opened.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Builds the activity with the intent itself, so its extras and component reach it as on a
        // device.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        // Gives every sound source default media info for the shadow player before the splash
        // starts its sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the app's launcher activity, as a home screen
        // would use it.
        Activity splash = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println("opened " + splash.getLocalClassName());
        splash.findViewById(R.id.mSkillzButton).performClick();
        // Opens whatever activity the button click started.
        Activity game = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("opened " + game.getLocalClassName());
        System.out.println("loaded " + shadowOf((WebView) game.findViewById(R.id.mSkillzWebView)).getLastLoadedUrl());
    }
}
