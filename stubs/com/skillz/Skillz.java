// Stand-in for the Skillz SDK, which no registry serves: starts a match at once, with no
// tournament platform behind it, and logs the scores that it is handed.
package com.skillz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.skillz.util.SkillzRandom;

import java.math.BigDecimal;

public class Skillz {

    public static SkillzRandom getRandom() {
        return new SkillzRandom();
    }

    // starts the activity that the app's manifest names in its skillz_game_activity meta-data
    public static void launch(Activity activity) {
        try {
            String game = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("skillz_game_activity");
            activity.startActivity(new Intent().setClassName(activity, game));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Skillz", "no game activity", e);
        }
    }

    public static void updatePlayersCurrentScore(Activity activity, BigDecimal score) {
        Log.i("Skillz", "current score " + score);
    }

    public static void reportScore(Activity activity, BigDecimal score) {
        Log.i("Skillz", "final score " + score);
        activity.finish();
    }
}
