/*
 * Hosts the game as a web page in a WebView and feeds it directions, random item packs and score
 * calls. onCreate builds the page URL from the board fields and a first-launch flag kept in
 * preferences. It also exposes SkillzInterface to page JavaScript as "DeviceInterface".
 * Rotation-vector events, received between onStart and onStop, become angle changes from a
 * baseline and are throttled in updateBall; east/west tilts and all four fling directions reach
 * the page as deviceTilted calls. Page requests for item packs set setOffset, so the next sensor
 * event takes a new tilt baseline.
 */
package com.weltevel.coronaclash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.skillz.Skillz;
import com.skillz.SkillzActivity;
import com.skillz.util.SkillzRandom;

import java.math.BigDecimal;

public class SkillzGameActivity extends SkillzActivity implements SensorEventListener {


    /**
     * Sent to the page as the "mode" query parameter.
     */
    String mode ="sc";

    public CustomWebView mWebView;

    private SensorManager sensorManager;
    /**
     * Starts at construction time, so updateBall ignores sensor events during the first
     * sensorDelay milliseconds.
     */
    private long lastSensorCall = System.currentTimeMillis();
    /**
     * Minimum gap in milliseconds between two sensor events that updateBall acts on.
     */
    private int sensorDelay = 1000;
    /**
     * Threshold in radians that an angle change must exceed to count as a tilt.
     */
    private float sensorSensitivity = 0.01f;
    private int sensorType = Sensor.TYPE_ROTATION_VECTOR;

    /**
     * Written from the JavaScript bridge by the pack requests and read and cleared in
     * onSensorChanged, so each new pack re-centres the tilt.
     */
    public boolean setOffset = true;

    private boolean sensorSupported = false;

    /**
     * Board parameters: each is sent in the URL and also bounds the random values in
     * SkillzInterface; item cells fall in 0 to size*size−1, so 0 to 15 with size 4.
     */
    public int colors = 2;
    public int ranges = 4;
    public int size = 4;
    public int init = 3;

    private String lastTilt = "flat";

    private float xVel = 0;
    private float yVel = 0;
    private float lastXAccel = 0;
    private float lastYAccel = 0;

    /**
     * Orientation angles in radians, as returned by SensorManager.getOrientation.
     */
    private double pitch;
    private double tilt;
    private double pitchOffset;
    private double tiltOffset;
    private double azimuth;

    private boolean firstSensorEvent = true;

    private float xPos;
    private float yPos;

    private float xAccel;
    private float yAccel;

    public SkillzInterface si;
    public CustomeGestureDetector customeGestureDetector;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * The back key finishes the activity with RESULT_OK and an EXIT extra of true; returning true
     * stops the default back handling from also running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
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

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_skillz_game);

        // Sensor registration in onStart is skipped entirely when the device has no
        // rotation-vector sensor.
        if(sensorManager.getSensorList(sensorType).size() > 0) sensorSupported = true;

        // Remote WebView debugging is turned on only for builds marked debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // The empty default means the key was never written, which marks the first launch.
        String skillsAssessmentFlag = sharedPreferences.getString("first", "");


        mWebView = findViewById(R.id.mSkillzWebView);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setPadding(0, 0, 0, 0);

        si = new SkillzInterface(this, mWebView);
        // Page scripts call the bridge methods through the name "DeviceInterface".
        mWebView.addJavascriptInterface(si, "DeviceInterface");

        customeGestureDetector = new CustomeGestureDetector(si);

        mWebView.setGestureDetector(new GestureDetector(customeGestureDetector));

        // With the default fields and a first launch the query becomes
        // ?colors=2&ranges=4&size=4&init=3&mode=sc&first=true.
        String CornaUrl = "https://game-host.example/?colors="+ colors;

        CornaUrl = CornaUrl + "&ranges=" + ranges;
        CornaUrl = CornaUrl + "&size=" + size;
        CornaUrl = CornaUrl+ "&init="+init;
        CornaUrl = CornaUrl+ "&mode="+mode;


        if (skillsAssessmentFlag.length() == 0) {

            CornaUrl = CornaUrl+ "&first=true";

            // commit writes synchronously; any non-empty stored value makes later launches send
            // first=false.
            e.putString("first", "false").commit();

        }else{

            CornaUrl = CornaUrl+ "&first=false";

        }



        mWebView.loadUrl(CornaUrl);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterListener in onStop, so no sensor events arrive while the activity
        // is stopped.
        if (sensorSupported) sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The rotation vector is turned into a 3x3 matrix, and from it into azimuth, pitch and
        // roll in radians, widened to double.
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        double[] orientation = convertFloatsToDoubles(SensorManager.getOrientation(rotationMatrix, new float[3]));
        azimuth = orientation[0];
        pitch = orientation[1];
        tilt = orientation[2];

        // re-centre the tilt on the first event and with each new pack
        if (firstSensorEvent || setOffset) {
            pitchOffset = pitch;
            tiltOffset = tilt;
            firstSensorEvent = false;
            setOffset = false;
        }

        // Angles are taken relative to the baseline: a roll of 0.20 with a tiltOffset of 0.05
        // gives xAccel 0.15.
        xAccel = (float) (tilt - tiltOffset);
        yAccel = (float) (pitch - pitchOffset);
        updateBall();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Acts on at most one event per sensorDelay, picks the axis with the larger change, and
     * ignores changes within sensorSensitivity. With xAccel 0.15 and yAccel −0.05, x dominates and
     * 0.15 > 0.01, so "east" is sent to the page. When x dominates but stays under the threshold,
     * the empty string is passed on, and onSensorChanging drops it.
     */
    private void updateBall() {
        // get the time that sensor event called update ball function
        long timeStamp = System.currentTimeMillis();
        // ignore the event if less than sensorDelay passed since the last handled one
        if (timeStamp - lastSensorCall < this.sensorDelay)
            return;

        lastSensorCall = timeStamp;

        String tiltValue = "";

        if (Math.abs(xAccel) > Math.abs(yAccel)) {
            if (Math.abs(xAccel) > this.sensorSensitivity) tiltValue = (xAccel > 0) ? "east" : "west";
            System.out.println(tiltValue);
            si.onSensorChanging(tiltValue);
        } else if (Math.abs(yAccel) > this.sensorSensitivity) {
            tiltValue = (yAccel > 0) ? "north" : "south";
            System.out.println(tiltValue);
        }
    }



    /**
     * A null input gives null; otherwise each float is widened into a new array of the same
     * length.
     */
    private double[] convertFloatsToDoubles(float[] input) {
        if (input == null) {
            return null;
        }
        double[] output = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[i];
        }
        return output;
    }



    /**
     * Turns fast single-finger flings on the WebView into the same direction words used for tilts.
     */
    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private SkillzInterface si;


        public CustomeGestureDetector(SkillzInterface si) {

            this.si = si;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // right to left swipe detection
                if(e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1){
                    // A swipe needs more than 100 pixels of travel and more than 800 pixels per
                    // second on its axis: a start x of 500, end x of 350 and velocityX of −1200
                    // give "west".
                    if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 800) {
                        si.onSensorChanging("west");
                        return true;
                    }

                    // left to right swipe detection
                    else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 800) {
                        si.onSensorChanging("east");
                        return true;
                    }

                    // upward swipe, only when the page is scrolled to its bottom
                    else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 800) {

                        // For instance, content height 1000, view height 800 and scale 1 require
                        // scrollY of at least 200 before "north" is sent.
                        if (mWebView.getScrollY() >= (mWebView.getContentHeight() - mWebView.getHeight()) * mWebView.getScale()) {
                            si.onSensorChanging("north");
                            return true;
                        }
                    }

                    // downward swipe
                    else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 800) {
                        si.onSensorChanging("south");
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            // Exceptions thrown above are swallowed, and the fling is then reported as not
            // handled.
            return false;
        }
    }



    /**
     * Bridge between native code and the page; bridge methods run off the UI thread, so every
     * WebView call is posted to it.
     */
    public class SkillzInterface {
        protected SkillzGameActivity parentActivity;
        protected WebView mWebView;
        protected SkillzRandom shuffle;

        public SkillzInterface(SkillzGameActivity parent, WebView webView) {
            parentActivity = parent;
            mWebView = webView;
            shuffle = Skillz.getRandom();

        }

        /**
         * tilt must not be null, since equals is called on it; the word is placed inside quotes in
         * a deviceTilted call.
         */
        public void onSensorChanging(final String tilt) {
            // passes the tilt direction to the web page; empty values are ignored
            if(tilt.equals("")) return;

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:deviceTilted('" + tilt + "')");
                }
            });
        }

        /**
         * Builds init items as "cell,color,range" triples joined by ';' with no trailing
         * separator, e.g. "5,1,2;12,0,3;0,1,0" for init 3, and passes them to packCreated on the
         * page.
         */
        @JavascriptInterface
        public void getInitItems(){
            String fullData = "";

            parentActivity.setOffset = true;


            for(int i=0; i < parentActivity.init; i++){

                int randomNum = shuffle.nextInt((parentActivity.size * parentActivity.size));

                int itemcolor = shuffle.nextInt(colors);

                int itemrange = shuffle.nextInt(ranges);

                if(i == parentActivity.init-1){
                    fullData = fullData + randomNum + "," + itemcolor + "," + itemrange;
                }
                else{
                    fullData = fullData + randomNum + "," + itemcolor + "," + itemrange + ";";
                }
            }

            System.out.println(fullData);

            final String result = fullData;

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:packCreated('" + result + "')");
                }
            });
        }
        @JavascriptInterface
        public void getNextItems(){
            String fullData = "";

            parentActivity.setOffset = true;

            for(int i=0; i < 10; i++){
                int randomNum = shuffle.nextInt((parentActivity.size * parentActivity.size));

                int itemcolor = shuffle.nextInt(colors);

                if(i == 9){
                    fullData = fullData + randomNum + "," + itemcolor + "," + 0;
                }
                else{
                    fullData = fullData + randomNum + "," + itemcolor + "," + 0 + ";";
                }
            }

            System.out.println(fullData);

            final String result = fullData;

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:packCreated('" + result + "')");
                }
            });
        }


		/**
		 * Sends the running score to Skillz, wrapped as a BigDecimal.
		 */
		@JavascriptInterface
        public void updateScore(int sc) {
            Log.v("mylog", "Interface updateScore called : sc = "+sc);

            Skillz.updatePlayersCurrentScore(parentActivity,new BigDecimal(sc));
        }

        /**
         * Sends the score to Skillz through reportScore, wrapped as a BigDecimal.
         */
        @JavascriptInterface
        public void reportScore(int sc) {
            Log.v("mylog", "Interface reportScore called : sc = "+sc);

            Skillz.reportScore(parentActivity,new BigDecimal(sc));
        }

    }
}
