package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Raised when the provider call fails remotely, and holds the operation.
 */
class ProductListRemoteException extends b {

    final ProductListOperation operation;

    ProductListRemoteException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
