package no.dalletro.mobileticket.dialog;

/**
 * Interface implemented outside {@link OkCancelDialog} for <b>OK</b> button callback.
 *
 */
public interface OkCallback {
	
    /**
     * Click listener for ok button.
     */
    void onOk();
}
