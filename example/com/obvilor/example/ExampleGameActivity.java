/*
 * Hands each lifecycle step, saved state, activity result, permission result and focus change of
 * the game's activity to the matching NoodleXBridge method, each after the platform's own handling
 * in super.
 */
package com.obvilor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvilor.NoodleX.NoodleXBridge;

/**
 * The game's activity: it starts NoodleX and hands on its lifecycle and results.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the only forward that hands over the activity, and Android calls onCreate before
        // all the others below.
        NoodleXBridge.onCreate(savedInstanceState, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NoodleXBridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NoodleXBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PlayGamesTest expects a pause to force a held cloud save out through this forward.
        NoodleXBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NoodleXBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoodleXBridge.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NoodleXBridge.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Play Games sign-in results and window results arrive here; PlayGamesTest drives them by
        // calling this method directly.
        NoodleXBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // DeviceTest expects the permission callback to run from this forward when a result
        // arrives.
        NoodleXBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NoodleXBridge.onWindowFocusChanged(hasFocus);
    }
}
