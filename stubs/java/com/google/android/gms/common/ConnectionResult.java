// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (no served
// package has it): the result a client hands to OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
