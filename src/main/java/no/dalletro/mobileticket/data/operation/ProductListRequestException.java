/*
 * Wraps a ConnectionException from fetching the product list, and keeps the ProductListOperation
 * that raised it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class ProductListRequestException extends CustomRequestException  {

    final ProductListOperation operation;

    ProductListRequestException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
