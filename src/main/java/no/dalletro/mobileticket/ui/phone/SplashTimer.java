/*
 * Waits on the splash screen for security setup behind a progress dialog: a tick that sees
 * securityReady proceeds early, and otherwise onFinish either proceeds or keeps waiting.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.CountDownTimer;
import android.util.Log;

import no.dalletro.mobileticket.konkurrenten.R;

class SplashTimer extends CountDownTimer {
    final Activity_Splash activity;
    /**
     * Set once onTick has called onSecurityReady, so onFinish does not call it a second time.
     */
    boolean done = false;

    public SplashTimer(Activity_Splash splash, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = splash;
    }

    @Override
    public void onFinish() {
        if (!done) {
            // With no earlier tick success, this final check picks between onSecurityReady and
            // waitForSecurity.
            activity.ensureProgressDialog();

            if (activity.securityReady) { // Clavis is done
                activity.onSecurityReady();
            } else { // More waiting
                activity.waitForSecurity();
            }

            this.cancel();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.activity.ensureProgressDialog();

        this.activity.progressDialog.setTitle(R.string.init_security);

        Log.d(this.activity.logTag, "Clavis tick");

        if (activity.securityReady && !done) {
            done = true;
            this.activity.progressDialog.setTitle(R.string.ready);
            Log.d(this.activity.logTag, "Clavis done");
            activity.onSecurityReady();
            this.cancel();
        }
    }
}
