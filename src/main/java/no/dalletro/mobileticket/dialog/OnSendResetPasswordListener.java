package no.dalletro.mobileticket.dialog;

/**
 * Found from the target fragment first, then the host activity.
 */
public interface OnSendResetPasswordListener {
	/**
	 * This callback method is to be implemented by an Activity or target fragment to do associated
	 * actions when a user requests to reset a Password.
	 * 
	 * @param newValue
	 *            User name to request for password 
	 */
	void sendResetPassword(String newValue);
}
