/*
 * Recovers a ticket's Payload from the JSON in ticket.payload, which must hold string fields "c1"
 * and "c2". The c1 value goes through Digest.deriveKeyString and has DeviceInfo.hashedDeviceId
 * appended. Digest.hash of that string is the key passed to Digest.decrypt along with c2. The
 * decrypted bytes are read as UTF-8 text by Payload.fromJson, and the ticket's ticketId then
 * becomes the payload type.
 */
package no.dalletro.mobileticket.data.factory;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadFactory {

    public static Payload createPayload(Context context, Ticket ticket) throws
            IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, InvalidKeySpecException, JSONException {

        final JSONObject json = new JSONObject(ticket.payload);
        String c1Value = json.getString("c1");
        String c2Value = json.getString("c2");

        String kAsString = Digest.deriveKeyString(context, c1Value);
        byte[] kDerived = Digest
                .hash(kAsString + DeviceInfo.hashedDeviceId);

        byte[] ticketData = Digest.decrypt(c2Value, kDerived);

        Payload payload = Payload.fromJson(new String(ticketData, "UTF-8"));
        payload.setType(ticket.ticketId);

        return payload;
    }

}
