package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Raised when the product insert batch cannot be applied, and holds the operation.
 */
class ProductListBatchException extends b  {

    final ProductListOperation operation;

    ProductListBatchException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
