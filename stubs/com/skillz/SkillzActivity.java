// Stand-in for the Skillz SDK, which no registry serves: the base of the app's activities.
package com.skillz;

import android.app.Activity;

public class SkillzActivity extends Activity {
}
