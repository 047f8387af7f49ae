/*
 * Signals that the product list response could not be parsed as JSON, and holds the
 * ProductListOperation that failed.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class ProductListJsonException extends CustomRequestException  {

    final ProductListOperation operation;

    ProductListJsonException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
