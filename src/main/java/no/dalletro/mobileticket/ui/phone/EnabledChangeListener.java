/*
 * Callback that receives one boolean whenever an enabled state changes.
 */
package no.dalletro.mobileticket.ui.phone;

public interface EnabledChangeListener {
	void onEnabledChanged(boolean enabled);
}
