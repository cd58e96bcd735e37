/*
 * Blocks a worker thread while a verification web page runs on the UI thread. verify() posts
 * ShowVerifyWebTask and then waits on lock until the page's callback sets answered. onVerified
 * stores the code and marks success, while onDismiss only ends the wait. verify then returns the
 * code, or throws VerificationException wrapping the login error given to the constructor.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.model.AlerterType;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.model.LoginException;
import com.netease.mpay.oversea.login.VerificationException;
import com.netease.mpay.oversea.widget.log.DebugLog;

public class WebVerifyWaiter {
    private Activity activity;
    /**
     * Guards answered, verified and result, which the waiting thread and the web callback share.
     */
    private final Object lock;
    private boolean answered;
    private boolean verified;
    private String result;
    private ApiError loginError;

    public WebVerifyWaiter(ApiError loginError, Activity activity) {
        this.activity = activity;
        lock = new Object();
        verified = false;
        result = null;
        this.loginError = loginError;
    }

    /**
     * A null or empty url fails at once with the login error, its alerter left unchanged.
     */
    public String verify(String url) throws LoginException {
        if (TextUtils.isEmpty(url)){
            throw new VerificationException(loginError);
        }
        // Show the verification page on the UI thread and block until it reports back
        activity.runOnUiThread(new ShowVerifyWebTask(url));
        // The wait ends once onVerified or onDismiss has answered. An interrupt is only logged,
        // and the method then goes on with whatever state is set.
        synchronized (lock) {
            try {
                while (!answered) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                DebugLog.log(e);
            }
        }

        // A dismissed page, or an interrupted wait with no answer, throws with NO_ALERTER set on
        // the login error.
        if (verified) {
            return result;
        } else {
            loginError.alerter = AlerterType.NO_ALERTER;
            throw new VerificationException(loginError);
        }
    }

    private class ShowVerifyWebTask implements Runnable {
        private String url;
        public ShowVerifyWebTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            WebLauncher.open(activity, new TransmissionData.VerifyWebData(url, new VerifyWebCallback() {
                @Override
                public void onVerified(String code) {
                    synchronized (lock) {
                        // answered, verified and the code are set together under the lock, so the
                        // waiter sees all of them once it wakes; notify wakes the thread waiting
                        // in verify.
                        answered = true;
                        verified = true;
                        result = code;
                        lock.notify();
                    }
                }

                @Override
                public void onDismiss() {
                    synchronized (lock) {
                        answered = true;
                        lock.notify();
                    }
                }
            }));
        }
    }

    public interface VerifyWebCallback {
        void onDismiss();

        void onVerified(String code);
    }
}
