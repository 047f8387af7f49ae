/*
 * Builds Product models from a JSON array of product objects, copying fixed keys and replacing the
 * image URL with the value ProductImages.downloadImage returns, which is then used as a file path.
 * Each product is added to the list before ProductImages.scanMediaFile is called on its image. Any
 * exception from that step is caught and dropped, so the product stays in the list and the loop
 * goes on.
 */
package no.dalletro.mobileticket.data.factory;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.util.ProductImages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductListFactory {

    private static final String TAG = ProductListFactory.class.getSimpleName();

    public static ArrayList parseProducts(Context context, String response) throws JSONException {

        ArrayList products = new ArrayList();

        JSONArray productsArray = new JSONArray(response);

        int size = productsArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject productObj = productsArray.getJSONObject(i);
            Product p = new Product();

            p.wsId = productObj.getInt("id");
            p.modified = productObj.getString("modified");
            p.productTypeId = productObj.getInt("product_type_id");
            p.typeCode = productObj.getString("type_code");
            p.topologyId = productObj.getInt("topology_id");
            p.topologyName = productObj.getString("topology_name");
            p.topologyType = productObj.getString("topology_type");

            String url = productObj.getString("image_url");
            // imageUrl is whatever ProductImages.downloadImage returns for this url and typeCode.
            p.imageUrl = ProductImages.downloadImage(url, p.typeCode);
            p.returnTicket = productObj.getInt("return_ticket");

            products.add(p);
            try {
                // new File throws NullPointerException for a null path, and the catch below covers
                // that case too.
                File f = new File(p.imageUrl);
                ProductImages.scanMediaFile(context, f);
            } catch (Exception e) {
            }
        }
        return products;
    }
}
