package no.dalletro.mobileticket.dialog;

/**
 * Found from the target fragment first, then the host activity.
 */
public interface OnForgotPasswordListener {
	/**
	 * This callback method is to be implemented by an Activity or target fragment to do associated
	 * actions when a user wishes to request his forgotten password.
	 */
	void onForgotPassword();
}
