/*
 * Wraps a failure to apply the batch of product inserts, and keeps the ProductListOperation that
 * raised it.
 */
package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.exception.CustomRequestException;

class ProductListBatchException extends CustomRequestException  {

    final ProductListOperation operation;

    ProductListBatchException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
