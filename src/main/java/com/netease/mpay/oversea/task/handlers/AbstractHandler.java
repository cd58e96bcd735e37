package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.TransmissionData;

/** One screen's logic inside MpayActivity, which forwards its lifecycle here. */
public abstract class AbstractHandler {
    protected Activity activity;
    protected TransmissionData.LoginData loginData;

    public AbstractHandler(Activity activity) {
        this.activity = activity;
    }

    public AbstractHandler(Activity activity, TransmissionData.LoginData loginData) {
        this.activity = activity;
        this.loginData = loginData;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** true when the back press is handled here. */
    public boolean onBackPressed() {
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
