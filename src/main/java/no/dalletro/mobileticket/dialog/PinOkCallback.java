package no.dalletro.mobileticket.dialog;

/**
 * Interface used to create callback between {@link PinInputDialog} and other Activity instance.
 *
 */
public interface PinOkCallback {
    /**
     * Event on PIN input OK.
     * @param dialogType type of the dialog that was confirmed
     * @param input text entered by the user
     */
    void onOk(int dialogType, String input);
}
