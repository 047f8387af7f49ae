/*
 * Wraps a RemoteException raised while applying the product batch, and keeps the
 * ProductListOperation that failed.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class ProductListRemoteException extends CustomRequestException {

    final ProductListOperation operation;

    ProductListRemoteException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
