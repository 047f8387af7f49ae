package no.dalletro.mobileticket.dialog;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Fee;

/**
 * Interface listener for returning selected Fees in the grid.
 *
 */
public interface FeeSelectionListener{
    
    /**
     * Returns the fee Types to fragment who opened the dialog.
     * @param feeTypes that user selected
     * */
    void onFeesSelected( ArrayList<Fee> feeTypes);
}
