package no.dalletro.mobileticket.data.operation;

import com.foxykeep.datadroid.a.b;

/**
 * Raised when the product HTTP request fails, and holds the operation.
 */
class ProductListRequestException extends b  {

    final ProductListOperation operation;

    ProductListRequestException(ProductListOperation operation, String message, Throwable cause) {
        super(message, cause);
        this.operation = operation;
    }
}
