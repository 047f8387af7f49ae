package no.dalletro.mobileticket.data.factory;

import android.util.Log;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.Fee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketTypeListFactory {

    /**
     * Two JSON layouts. Missing optional keys give 0 or "" from optInt and optString, so only the
     * first layout's "id" and each element's object type can throw.
     */
    public static ArrayList parseTicketTypes(String response, boolean hasCorrectReturn,
                                             int fromZoneId, int toZoneId, int zoneRange) throws JSONException {
        ArrayList ticketTypes = new ArrayList();
        JSONArray ticketTypesArray = new JSONArray(response);
        int size = ticketTypesArray.length();

        Log.d("TicketTypeListFactory", response);

        if (hasCorrectReturn) {
            for (int i = 0; i < size; i++) {
                JSONObject ticketTypeObj = ticketTypesArray.getJSONObject(i);
                Fee f = new Fee();
                //different keys from the other type of structure

                f.id = ticketTypeObj.getInt("id");
                ticketTypeObj.has("fee_id");
                f.feeTypeId = ticketTypeObj.optInt("fee_type_id");
                f.name = ticketTypeObj.optString("name");
                f.price = ticketTypeObj.optInt("price");
                f.priceRoundtrip = ticketTypeObj.optInt("price_roundtrip");
                // When "now" is absent, f.now keeps whatever the new Fee holds.
                if (ticketTypeObj.has("now"))
                    f.now = ticketTypeObj.optString("now");
                f.feeTypeDescription = ticketTypeObj.optString("fee_type_description");
                // position is the element's index in the response array, so order is kept.
                f.position = i;
                f.fromZoneId = fromZoneId;
                f.toZoneId = toZoneId;
                f.zoneRange = zoneRange;

                ticketTypes.add(f);
            }
        } else {

            for (int i = 0; i < size; i++) {
                JSONObject ticketTypeObj = ticketTypesArray.getJSONObject(i);
                Fee f = new Fee();

                // In this layout the fee id comes from "fee_id", and ticket_id and count are read
                // as well.
                f.id = ticketTypeObj.optInt("fee_id");
                f.ticketId = ticketTypeObj.optInt("ticket_id");
                f.name = ticketTypeObj.optString("name");
                f.count = ticketTypeObj.optInt("count");
                f.price = ticketTypeObj.optInt("price");
                f.priceRoundtrip = ticketTypeObj.optInt("price_roundtrip");
                f.feeTypeDescription = ticketTypeObj.optString("fee_type_description");
                f.position = i;
                f.fromZoneId = fromZoneId;
                f.toZoneId = toZoneId;
                f.zoneRange = zoneRange;

                ticketTypes.add(f);
            }
        }

        return ticketTypes;
    }

}
