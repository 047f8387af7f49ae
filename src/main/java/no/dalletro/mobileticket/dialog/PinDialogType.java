package no.dalletro.mobileticket.dialog;

/**
 * Various pin dialogs.
 *
 */
public enum PinDialogType {
    
    /**
     * Ordinals are stored in dialog arguments and compared in PinOkClickListener, so reordering
     * changes which branch handles a type.
     */
    PINCODE,
    INPUT,
    INPUT_EUROBONUS
    
}
