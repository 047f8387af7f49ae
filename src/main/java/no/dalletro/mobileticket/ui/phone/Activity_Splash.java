package no.dalletro.mobileticket.ui.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.Digest;

/**
 * Launcher. Shows a progress dialog while the device key pair is made (the security
 * initialisation SplashTimer waits for), then opens Activity_Main for a remembered log-in, or
 * Activity_Start.
 */
public class Activity_Splash extends SherlockFragmentActivity {

	final String logTag = Activity_Splash.class.getSimpleName();

	ProgressDialog progressDialog;

	/** Set by the security thread once the key pair exists. */
	volatile boolean securityReady = false;

	private SplashTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ensureProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Makes the device key pair once; later calls read the stored one.
					Digest.computeHash(getApplicationContext());
				} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException e) {
					Log.e(logTag, "Security initialisation failed", e);
				}
				securityReady = true;
			}
		}, "Clavis").start();
		waitForSecurity();
	}

	void ensureProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setTitle(R.string.init_security);
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	/** Waits another round for the security thread. */
	void waitForSecurity() {
		timer = new SplashTimer(this, 1000, 100);
		timer.start();
	}

	void onSecurityReady() {
		UserPreferences preferences = new UserPreferences(this);
		Intent intent;
		if (preferences.isLoggedIn() && preferences.isRememberMeEnabled()) {
			intent = new Intent(this, Activity_Main.class);
			intent.putExtra("activity_name", Activity_Splash.class.getSimpleName());
		} else {
			intent = new Intent(this, Activity_Start.class);
		}
		progressDialog.dismiss();
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
