/*
 * Holds the base content URI of MobileTicketProvider; the package-private constructor keeps
 * subclasses inside this package.
 */
package no.dalletro.mobileticket.data.provider;

import android.net.Uri;

public abstract class ProviderContract {

    public static final Uri CONTENT_URI = Uri.parse("content://no.dalletro.mobileticket.konkurrenten.provider.MobileTicketProvider");

    /* package */ ProviderContract() {
    }

}
