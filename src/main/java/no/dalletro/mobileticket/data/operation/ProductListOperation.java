package no.dalletro.mobileticket.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.foxykeep.datadroid.a.c;
import com.foxykeep.datadroid.c.a;
import com.foxykeep.datadroid.c.b;
import com.foxykeep.datadroid.d.f;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.factory.ProductListFactory;
import no.dalletro.mobileticket.data.provider.ProductTable;
import no.dalletro.util.ProductImages;

import org.json.JSONException;

/**
 * Replaces the product table and the cached product images with the fetched list.
 */
public final class ProductListOperation implements f {

    @Override
    public Bundle a(Context context, Request request) {
        Bundle result = null;

        final HashMap<String, String> postData = new HashMap<String, String>();

        String url = ApiUrls.productJsonUrl;

        try {
            // This is where the data is fetched from.
            final a httpRequest = new a(context, url);

            b httpResponse = null;
            httpResponse = httpRequest.a();
            
            // Products and cached images are cleared before parsing. If the JSON fails to parse,
            // no products remain.
            context.getContentResolver().delete(ProductTable.CONTENT_URI2, null, null);
            ProductImages.deleteCachedImages(context);
            
            ArrayList<Product> products = ProductListFactory.parseProducts(context, httpResponse.b);
            int size = products.size();
            if (size > 0) {
                // One insert per product, all applied in a single batch under the provider's
                // authority string.
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                int index = 0;

                for (index = 0; index < size; index++) {
                    operations.add(ContentProviderOperation.newInsert(ProductTable.CONTENT_URI2)
                            .withValues(products.get(index).toContentValues()).build());
                }

                context.getContentResolver().applyBatch(
                        "no.dalletro.mobileticket.konkurrenten.provider.MobileTicketProvider", operations);

            }
        } catch (IllegalStateException e) {
            // Each failure type maps to its own exception, which carries the original message and
            // cause.
            throw new ProductListStateException(this, e.getMessage(), e);
        } catch (RemoteException e) {
            throw new ProductListRemoteException(this, e.getMessage(), e);
        } catch (OperationApplicationException e) {
            throw new ProductListBatchException(this, e.getMessage(), e);
        } catch (JSONException e) {
            throw new ProductListJsonException(this, e.getMessage(), e);
        } catch (c e) {
            throw new ProductListRequestException(this, e.getMessage(), e);
        }

        // result is never assigned, so callers always get null.
        return result;
    }
}
