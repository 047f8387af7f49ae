/*
 * Wraps an IllegalStateException raised while refreshing products, and keeps the
 * ProductListOperation that raised it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class ProductListStateException extends CustomRequestException {

    final ProductListOperation operation;

    ProductListStateException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
