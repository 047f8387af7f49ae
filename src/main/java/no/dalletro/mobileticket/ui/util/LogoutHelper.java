/*
 * Logs the user out by wiping stored credentials and user data, then restarting at the start
 * screen in a fresh task.
 */
package no.dalletro.mobileticket.ui.util;

import android.content.Context;
import android.content.Intent;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.ui.phone.Activity_Start;

public class LogoutHelper {
    public static void logout(Context context, UserPreferences userConfig) {
        // The context must be a BaseActivity, or the cast throws before any data is cleared.
        BaseActivity activity = (BaseActivity) context;
        clearUserData(context, userConfig);
        Intent intent = new Intent(context, Activity_Start.class);
        // CLEAR_TASK with NEW_TASK removes the whole back stack, so the start screen becomes the
        // only activity left.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        activity.finish();
    }

    public static void clearUserData(Context context, UserPreferences prefs) {
        prefs.setRememberMe(false);
        prefs.saveCredentials("", "", "");
        prefs.saveUser(new User());
    }
}
