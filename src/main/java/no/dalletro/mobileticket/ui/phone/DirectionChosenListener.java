/*
 * Receives the direction picked in DirectionChooserFragment: 0 for to, 1 for from.
 */
package no.dalletro.mobileticket.ui.phone;

public interface DirectionChosenListener {
    public void onDirectionChosen(int direction);
}
