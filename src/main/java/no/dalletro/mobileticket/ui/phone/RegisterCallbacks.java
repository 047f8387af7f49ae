/*
 * Lets RegisterFragment ask its host activity to switch to a page by number.
 */
package no.dalletro.mobileticket.ui.phone;

public interface RegisterCallbacks {
    
    public void showPage(int page);
}
