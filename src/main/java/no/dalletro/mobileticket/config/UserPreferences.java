/*
 * Wraps one private SharedPreferences file that holds the user's login, profile, payment, location
 * and timetable settings. Every getter reads with a default, so a key that was never written gives
 * a fixed value rather than null. Every setter puts its value through the shared editor and
 * commits at once. Some keys are written by more than one method: user_username holds the username
 * from saveCredentials or the contact email from saveUser, whichever ran last.
 */
package no.dalletro.mobileticket.config;

import android.content.Context;
import android.content.SharedPreferences;

import no.dalletro.location.LocationConstants;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.util.AppInfo;

/**
 * Class for saving user preferences
 *
 */
public class UserPreferences {

	
    /**
     * Two payment method identifiers; the first, sms, is also the default from getPaymentType.
     */
    public static final String[] paymentMethods = new String[] { "sms", "px_card"};

	private SharedPreferences prefs;
	/**
	 * One editor is created in the constructor and reused by all setters; each setter calls
	 * commit, which writes synchronously, so the value is stored before the setter returns.
	 */
	private SharedPreferences.Editor editor;

    /**
     * 
     * Constructor 
     * @param context
     */
	public UserPreferences(final Context context) {
		prefs = context.getSharedPreferences("no.dalletro.mobileticketKonkurrenten.no.config.sharedprefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

    /**
     * 
     * @return Preferences
     */
	private SharedPreferences getPrefs() {
		return prefs;
	}

	 /**
     * 
     * @return True (user is logged in) or false (user is not logged in)
     */
	public boolean isLoggedIn() {
        // Logged in means both a password and a username are stored; clearing either one makes
        // this return false.
        return !getPassword().equals("") && !getUsername().equals("");
    }

    /**
     * 
     * @return True (remember me is enabled) or false (remember me is not enabled)
     */
    public boolean isRememberMeEnabled() {
        return getRememberMe();
    }

    /**
     * 
     * @return Username
     */
    public String getUsername() {
        return getPrefs().getString("user_username", "");
    }

    /**
     * 
     * @return Payment type
     */
    public String getPaymentType() {
        return getPrefs().getString("user_payment_type", "sms");
    }

    /**
     * 
     * @return Password
     */
    public String getPassword() {
        return getPrefs().getString("password", "");
    }

    /**
     * 
     * @return Remember me preference
     */
    public Boolean getRememberMe() {
        // Remember me defaults to true when it was never set.
        return getPrefs().getBoolean("remember", true);
    }

    /**
     * 
     * @return Last Application Version
     */
    private int getLastAppVersion() {
        return getPrefs().getInt("last_app_version", 0);
    }

    /**
     * This check has a side effect: on a mismatch it stores the current version, so only the first
     * call after a change returns false. For example, with the stored default 0 and versionCode 5,
     * the first call gives false and a second call gives true.
     */
    public boolean isAppVersionCurrent() {
        boolean isCurrent = true;
        if (AppInfo.versionCode != getLastAppVersion()) {
            isCurrent = false;
            saveLastAppVersion(AppInfo.versionCode);
        }
        return isCurrent;
    }

    public void saveCredentials(final String password, final String phoneNumber, final String username) {
        editor.putString("user_username", username);
        editor.putString("user_phone_number", phoneNumber);
        editor.putString("password", password);
        editor.commit();
    }

    public void savePassword(final String password) {
        editor.putString("password", password);
        editor.commit();
    }

    public void saveLastAppVersion(final int version) {
        editor.putInt("last_app_version", version);
        editor.commit();
    }

    /**
     * Get info about the user
     * @return User object
     */
    public User getUser() {
    		User user = new User();
    		// A user that was never saved gets id "0" and empty strings.
    		user.userId = prefs.getString("userId","0");
        	user.contactEmail = prefs.getString("user_username","");
        	user.phone = prefs.getString("user_phone_number","");
        	user.email = prefs.getString("email","");        	
        	user.payment = prefs.getString("user_payment_type","");
        	user.cardStatus = prefs.getString("user_card_status","");
        	user.smsStatus =  prefs.getString("user_sms_status","");
    		// Payment flags are stored as booleans and returned as 1 or 0.
    		user.canCard = prefs.getBoolean("user_payment_card", false) ? 1 : 0;
    		user.canSms = prefs.getBoolean("user_payment_sms", false) ? 1 : 0;
    		user.cardNumber =  prefs.getString("shared_prefs_user_payment_card_nr","");        	
    		// Falls back to the e-mail read above when no receipt address has been stored.
    		user.receiptEmail =  prefs.getString("email_receipt", user.email);
    		user.specialFeeCode =  prefs.getString("discount_code","");
    		user.feeSpecialName =  prefs.getString("discount_code_name","");
    		user.feeSpecialId =  prefs.getString("discount_code_id","");
    		user.sasCard =  prefs.getString("eurobonus_code","");
    		user.sasBonusSum =  prefs.getString("eurobonus_total_points","");
    		// The password comes from the credential methods; saveUser does not write it, so
    		// saving a user keeps the stored password.
    		user.password = prefs.getString("password", "");   
    		return user;
    }
    
    
    /**
     * Save the user
     * @param user User object
     */
    public void saveUser(final User user) {
    	// All fields are put first and committed once at the end, so the file receives them
    	// together.
    	editor.putString("userId", user.userId);  	
    	editor.putString("user_username", user.contactEmail);
        editor.putString("user_phone_number", user.phone);
        editor.putString("email", user.email);        	
        editor.putString("user_payment_type", user.payment);
        editor.putString("user_card_status", user.cardStatus);
        editor.putString("user_sms_status", user.smsStatus);   
        // Only exactly 1 counts as enabled: a canCard of 2 is stored as false and comes back as 0
        // from getUser.
        editor.putBoolean("user_payment_card", user.canCard==1);
        editor.putBoolean("user_payment_sms", user.canSms==1);
        editor.putString("shared_prefs_user_payment_card_nr", user.cardNumber);        	
        editor.putString("email_receipt", user.receiptEmail);
        editor.putString("discount_code", user.specialFeeCode);
        editor.putString("discount_code_name", user.feeSpecialName);
        editor.putString("discount_code_id", user.feeSpecialId);
        editor.putString("eurobonus_code", user.sasCard);
        editor.putString("eurobonus_total_points", user.sasBonusSum);
        editor.commit();
    }   
    
    public void setPaymentType(final String paymentType) {
        editor.putString("user_payment_type", paymentType);
        editor.commit();
    }

    public void setCardPaymentEnabled(final boolean enabled) {
        editor.putBoolean("user_payment_card", enabled);
        editor.commit();
    }

    public void setRememberMe(final boolean rememberMe) {
        editor.putBoolean("remember", rememberMe);
        editor.commit();
    }

    public void setDataEnabled(final boolean enabled) {
        editor.putBoolean("data", enabled);
        editor.commit();
    }

    public void setLocationEnabled(final boolean enabled) {
        editor.putBoolean("location", enabled);
        editor.commit();
    }

    public void setLastTime(final String time) {
        editor.putString("time", time);
        editor.commit();
    }

    public void saveMapCenter(final String lat, final String lon) {
        // Stores a JavaScript call rather than raw coordinates; for example, lat 1.5 and lon 2.5
        // give javascript:centerAt(1.5,2.5,10). The strings are inserted unchanged, so they must
        // be numeric literals for the call to parse.
        final String jsCommand = "javascript:centerAt(" + lat + "," + lon + ",10)";
        editor.putString("javascript_map", jsCommand);
        editor.commit();
    }

    public void setLatitude(final String lat) {
        editor.putString("latitude", lat);
        editor.commit();
    }

    public void setLongitude(final String lon) {
        editor.putString("longitude", lon);
        editor.commit();
    }

    /**
     * Latitude and longitude are kept as strings and read back as empty strings when no location
     * has been saved.
     */
    public String getLatitude() {
        return getPrefs().getString("latitude", "");
    }

    public String getLongitude() {
        return getPrefs().getString("longitude", "");
    }

    public void saveMilliseconds(final long ms) {
        editor.putLong("milliseconds", ms);
        editor.commit();
    }

    /**
     * Stores its argument unchanged under the in-background key; BaseActivity writes true in
     * onPause and false in onResume.
     */
    public void setLocationWatchEnabled(final boolean isInBackground) {
        editor.putBoolean(LocationConstants.inBackgroundExtraKey, isInBackground);
        editor.commit();
    }

    public void setConnected(final boolean isConnected) {
        editor.putBoolean(LocationConstants.isConnectedKey, isConnected);
        editor.commit();
    }

    /**
     * Reads the same run-once key that setLocationTracking writes, defaulting to false.
     */
    public boolean isLocationTracking() {
        return getPrefs().getBoolean(LocationConstants.runOnceKey, false);
    }

    
    public void setLocationTracking(final boolean runOnce) {
        editor.putBoolean(LocationConstants.runOnceKey, runOnce);
        editor.commit();
    }

	/**
	 * Stored as an int with no range check.
	 */
	public void setStartBusStop(int busStopNumber) {
		 editor.putInt("startBusStop", busStopNumber);
	     editor.commit();
	}

	public void setEndBusStop(int busStopNumber) {
		 editor.putInt("endBusStop", busStopNumber);
	     editor.commit();
	}
	
	/**
	 * 
	 * @return The last modified timestamp of the timetables
	 */
	public String getNbTimetableLastModified() {
		// Empty until a timestamp has been saved with setNbTimetableLastModified.
		return getPrefs().getString("nb_timetable_last_modified", "");
	}
	
	/**
	 * Sets the the last modified timestamp of the timetables
	 * @param headerTimeFormat Formatted timestamp
	 */
	public void setNbTimetableLastModified(String headerTimeFormat) {
	     editor.putString("nb_timetable_last_modified", headerTimeFormat);
	     editor.commit();
	}

}
