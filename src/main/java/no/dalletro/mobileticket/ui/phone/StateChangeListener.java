package no.dalletro.mobileticket.ui.phone;

/**
 * Callback for connection state changes; true means connected.
 */
public interface StateChangeListener {
	void onStateChanged(boolean connected);
}
