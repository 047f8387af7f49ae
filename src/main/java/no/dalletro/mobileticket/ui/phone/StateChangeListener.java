package no.dalletro.mobileticket.ui.phone;

/**
 * Callback for switching the profile between edit and view mode; true means edit mode.
 */
public interface StateChangeListener {
	void onStateChanged(boolean editMode);
}
