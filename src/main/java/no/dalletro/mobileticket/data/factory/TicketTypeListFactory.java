/*
 * Turns a JSON array into Fee objects in one of two layouts, chosen by isFeeList. The fee layout
 * reads "id", "fee_type_id" and an optional "now". The other layout reads "fee_id", "ticket_id"
 * and "count". Both read the same price, round-trip price, name and description keys, and both
 * stamp each Fee with its array index and the three ids passed in.
 */
package no.dalletro.mobileticket.data.factory;

import android.util.Log;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Fee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketTypeListFactory {

    public static ArrayList parseTicketTypes(String response, boolean isFeeList,
                                             int routeId, int lineId, int productId) throws JSONException {
        ArrayList ticketTypes = new ArrayList();
        JSONArray ticketTypesArray = new JSONArray(response);
        int size = ticketTypesArray.length();

        Log.d("TicketTypeListFactory", response);

        if (isFeeList) {
            for (int i = 0; i < size; i++) {
                JSONObject ticketTypeObj = ticketTypesArray.getJSONObject(i);
                Fee f = new Fee();
                //different keys from the other type of structure

                f.feeId = ticketTypeObj.getInt("id");
                ticketTypeObj.has("fee_id");
                f.feeTypeId = ticketTypeObj.optInt("fee_type_id");
                f.name = ticketTypeObj.optString("name");
                f.priceNormal = ticketTypeObj.optInt("price");
                f.priceRoundtrip = ticketTypeObj.optInt("price_roundtrip");
                // When "now" is absent, f.busStopId keeps whatever the new Fee holds.
                if (ticketTypeObj.has("now"))
                    f.busStopId = ticketTypeObj.optString("now");
                f.description = ticketTypeObj.optString("fee_type_description");
                // sortOrder is the element's index in the response array, so order is kept.
                f.sortOrder = i;
                f.limit = routeId;
                f.routeId = lineId;
                f.productId = productId;

                ticketTypes.add(f);
            }
        } else {

            for (int i = 0; i < size; i++) {
                JSONObject ticketTypeObj = ticketTypesArray.getJSONObject(i);
                Fee f = new Fee();

                // Here "fee_id" is optional too, so an element without it yields feeId 0.
                // feeTypeId and busStopId are left as the new Fee holds them.
                f.feeId = ticketTypeObj.optInt("fee_id");
                f.ticketId = ticketTypeObj.optInt("ticket_id");
                f.name = ticketTypeObj.optString("name");
                f.count = ticketTypeObj.optInt("count");
                f.priceNormal = ticketTypeObj.optInt("price");
                f.priceRoundtrip = ticketTypeObj.optInt("price_roundtrip");
                f.description = ticketTypeObj.optString("fee_type_description");
                f.sortOrder = i;
                f.limit = routeId;
                f.routeId = lineId;
                f.productId = productId;

                ticketTypes.add(f);
            }
        }

        return ticketTypes;
    }

}
