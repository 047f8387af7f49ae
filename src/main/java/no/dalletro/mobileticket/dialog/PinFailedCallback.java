package no.dalletro.mobileticket.dialog;

/**
 * Interface used to create callback between {@link PinInputDialog} and other Activity instance.
 *
 */
public interface PinFailedCallback {
    /** Event when pin input failed. */
    void onFailed();
}
