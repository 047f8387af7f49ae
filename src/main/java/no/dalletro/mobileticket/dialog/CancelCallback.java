package no.dalletro.mobileticket.dialog;

/**
 * Interface implemented outside {@link OkCancelDialog} for <b>CANCEL</b> button callback.
 *
 */
public interface CancelCallback {
    
    /**
     * Click listener for cancel button.
     */   
    void onCancel();
}
