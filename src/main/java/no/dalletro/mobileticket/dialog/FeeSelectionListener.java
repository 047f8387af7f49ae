package no.dalletro.mobileticket.dialog;

import java.util.ArrayList;

/**
 * Interface listener for returning selected Fees in the grid.
 *
 */
public interface FeeSelectionListener{
    
    /**
     * Returns the fee Types to fragment who opened the dialog.
     * @param feeTypes that user selected
     * */
    void onFeesSelected( ArrayList feeTypes);
}
