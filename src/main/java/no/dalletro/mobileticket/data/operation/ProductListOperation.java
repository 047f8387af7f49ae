/*
 * Refreshes the whole product catalog. It fetches the product JSON, clears the product table and
 * the cached product images, parses the body, and inserts each product through one provider batch.
 * Every caught failure, connection errors included, is rethrown as a product-specific request
 * exception that carries the cause's message. The method returns null, so callers read the
 * products from the provider.
 */
package no.dalletro.mobileticket.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.network.NetworkConnection.ConnectionResult;
import com.foxykeep.datadroid.service.RequestService.Operation;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.factory.ProductListFactory;
import no.dalletro.mobileticket.data.provider.ProductTable;
import no.dalletro.util.ProductImages;

import org.json.JSONException;

public final class ProductListOperation implements Operation {

    @Override
    public Bundle execute(Context context, Request request) {
        Bundle result = null;

        final HashMap<String, String> postData = new HashMap<String, String>();

        String url = ApiUrls.productJsonUrl;

        try {
            // This is where the data is fetched from.
            final NetworkConnection httpRequest = new NetworkConnection(context, url);

            ConnectionResult httpResponse = null;
            // The HTTP call finishes before anything is deleted, so a connection failure keeps the
            // old products and images.
            httpResponse = httpRequest.execute();
            
            // Deletion happens before parsing, so a JSON error leaves both the product table and
            // the image cache empty.
            context.getContentResolver().delete(ProductTable.contentUri, null, null);
            ProductImages.deleteCachedImages(context);
            
            ArrayList<Product> products = ProductListFactory.parseProducts(context, httpResponse.body);
            int size = products.size();
            // An empty list skips the batch and leaves the table empty.
            if (size > 0) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int index = 0;

                for (index = 0; index < size; index++) {
                    operations.add(ContentProviderOperation.newInsert(ProductTable.contentUri)
                            .withValues(products.get(index).toContentValues()).build());
                }

                // A single applyBatch call sends all the inserts to the provider registered under
                // this authority.
                context.getContentResolver().applyBatch(
                        "no.dalletro.mobileticket.konkurrenten.provider.MobileTicketProvider", operations);

            }
        } catch (IllegalStateException e) {
            throw new ProductListStateException(this, e.getMessage(), e);
        } catch (RemoteException e) {
            throw new ProductListRemoteException(this, e.getMessage(), e);
        } catch (OperationApplicationException e) {
            throw new ProductListBatchException(this, e.getMessage(), e);
        } catch (JSONException e) {
            throw new ProductListJsonException(this, e.getMessage(), e);
        } catch (ConnectionException e) {
            throw new ProductListRequestException(this, e.getMessage(), e);
        }

        return result;
    }
}
