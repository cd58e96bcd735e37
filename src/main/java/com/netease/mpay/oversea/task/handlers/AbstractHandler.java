package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.ui.ActionDispatcher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.viewmodel.Event;

/** One screen's logic inside MpayActivity, which forwards its lifecycle here. */
public abstract class AbstractHandler {
    protected Activity activity;
    protected TransmissionData.LoginData loginData;
    /** Hands the screen's outcome to the caller's callback and closes the screen. */
    protected ActionDispatcher dispatcher;

    public AbstractHandler(Activity activity) {
        this.activity = activity;
        // Made here, so every handler has a dispatcher even without loginData.
        this.dispatcher = new ActionDispatcher(activity);
    }

    /**
     * With the one-argument constructor, loginData stays null.
     */
    public AbstractHandler(Activity activity, TransmissionData.LoginData loginData) {
        this(activity);
        this.loginData = loginData;
    }

    /**
     * Every hook below does nothing by default. A screen overrides only the ones it needs.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The result of an activity this screen started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** An event a page posted. */
    public void onEvent(Event event) {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void dispatchTouch(MotionEvent event) {
    }

    public void dispatchKey(KeyEvent event) {
    }

    /** true when the back press is handled here. */
    public boolean onBackPressed() {
        // false lets the activity handle back as usual.
        return false;
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
