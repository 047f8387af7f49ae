package no.dalletro.mobileticket.dialog;

/**
 * Generic callback action.
 */
public interface Callback {
    /**
     * Takes no arguments and returns nothing, so callers pass any needed state themselves.
     */
    public void onAction();
}
