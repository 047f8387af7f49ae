/*
 * Holds one mobile ticket's server data and local lifecycle state, built from a server JSON object
 * by fromJson or rebuilt from a Parcel, and saved to the ticket content provider through
 * TicketQueries.toContentValues. Lifecycle is kept in internalState (0 valid, 1 activated, 2
 * expired) beside the ticketActivated and ticketExpired flags, and the two flag setters move
 * internalState with them. activate and expire move a ticket along that path and write the whole
 * row back, matched by ticketId. getValidityCalendar finds when the ticket stops being valid: the
 * creation or activation time plus the valid or active seconds, with active cut short by the
 * active expiration time when that comes first. decryptPayload passes the ticket to PayloadFactory
 * and turns any failure into null.
 */
package no.dalletro.mobileticket.data.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.data.factory.PayloadFactory;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.util.DateUtils;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.StringUtils;
import no.dalletro.util.TicketQueries;
import no.dalletro.util.ToastHelper;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket model object.
 */

public class Ticket implements Parcelable {

    public int ticketId;

    public String creationTime;

    public String publicKey = "";

    public String userId;

    public String activationTime;

    public String hash;

    public int price = 0;

    public float tax;

    public int fromZoneId;

    public int toZoneId;

    public int fromBusStopId;

    public int toBusStopId;

    public String payload;

    public String ticketOrderLines;

    public String fromBusStopName = "";

    public String toBusStopName = "";

    /**
     * Private and only copied by the Parcel constructor and writeToParcel; -1 is the value until a
     * Parcel supplies another.
     */
    private long startTimestamp = -1;

    private long endTimestamp = -1;

    public int online = 0;

    public String deviceHash;

    public int ticketActivated = 0;

    /**
     * Either 0 or 1 as used here; change it through setTicketExpired so that internalState
     * follows.
     */
    private int ticketExpired = 0;

    private boolean used = false;

    /**
     * sentState, syncState and lastState are private and only carried through the Parcel; note the
     * Parcel order is lastState, sentState, syncState, not the declaration order.
     */
    private int sentState = 1;

    private int syncState = 1;

    private int lastState = 1;

    /**
     * isValidNow and getValidityCalendar read this to choose between creation and activation time,
     * and between the valid and active durations.
     */
    public int internalState;

    public int productId;

    public String typeCode;

    public int lineId;

    public int routeId;

    /**
     * Seconds of validity counted from creationTime while the ticket is in state 0 (see
     * getValidityCalendar).
     */
    public int valid;

    /**
     * Seconds of validity counted from activationTime in states 1 and 2; getValidityCalendar may
     * lower it to fit activeExpirationTime.
     */
    public int active;

    public String sign;

    public int roundTrip;

    /**
     * fromJson fills this with optInt, so the JSON value is read as an int and then widened to
     * long.
     */
    public long counter;

    /**
     * Text produced by formatDateTime in fromJson; getValidityCalendar parses it with
     * DateUtils.DATE_TIME_MINUTE_FORMAT and ignores it if that parse fails. It stays null when the
     * JSON gave no usable time.
     */
    public String activeExpirationTime;

    /**
     * fromJson sets only "MOBIL" or "WEB" here.
     */
    public String purchaseType;

    /**
     * Not part of the Parcel, so a Ticket read back from a Parcel has fees null;
     * TicketDataContainer carries a fee list beside the ticket.
     */
    private ArrayList<Fee> fees;

    public Ticket() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must go in the same position in the other, or every later field is read from the wrong
     * bytes.
     */
    Ticket(Parcel in) {
        ticketId = in.readInt();
        creationTime = in.readString();
        publicKey = in.readString();
        userId = in.readString();
        activationTime = in.readString();
        hash = in.readString();
        price = in.readInt();
        tax = in.readFloat();
        fromZoneId = in.readInt();
        toZoneId = in.readInt();
        fromBusStopId = in.readInt();
        toBusStopId = in.readInt();
        payload = in.readString();
        ticketOrderLines = in.readString();
        fromBusStopName = in.readString();
        toBusStopName = in.readString();
        startTimestamp = in.readLong();
        endTimestamp = in.readLong();
        online = in.readInt();
        deviceHash = in.readString();
        ticketActivated = in.readInt();
        ticketExpired = in.readInt();
        used = (in.readInt() == 0 ? false : true);
        lastState = in.readInt();
        sentState = in.readInt();
        syncState = in.readInt();
        internalState = in.readInt();
        productId = in.readInt();
        typeCode = in.readString();
        lineId = in.readInt();
        routeId = in.readInt();
        valid = in.readInt();
        active = in.readInt();
        sign = in.readString();
        roundTrip = in.readInt();
        counter = in.readLong();
        activeExpirationTime = in.readString();
        purchaseType = in.readString();
    }

    /**
     * Missing keys give 0 from optInt and "" from optString, so partial JSON produces zeros and
     * empty strings rather than nulls. The lifecycle state comes from the caller, not the JSON.
     * routeId, publicKey and the bus stop names are not read and keep their defaults.
     */
    public static Ticket fromJson(JSONObject ticketJson, int internalValidationState) {
        Ticket ticket = new Ticket();
        ticket.ticketId = ticketJson.optInt("id");
        ticket.creationTime = ticketJson.optString("creation");
        ticket.userId = ticketJson.optString("user_id");
        ticket.activationTime = ticketJson.optString("activation");
        ticket.valid = ticketJson.optInt("valid");
        ticket.active = ticketJson.optInt("active");

        ticket.hash = ticketJson.optString("hash");
        ticket.deviceHash = ticketJson.optString("device_hash");
        ticket.hash = ticketJson.optString("hash");

        ticket.price = ticketJson.optInt("price");
        ticket.tax = (float) ticketJson.optDouble("tax", 0);

        ticket.fromZoneId = ticketJson.optInt("from_zone_id");
        ticket.toZoneId = ticketJson.optInt("to_zone_id");
        ticket.fromBusStopId = ticketJson.optInt("from_bus_stop_id");
        ticket.toBusStopId = ticketJson.optInt("to_bus_stop_id");

        ticket.payload = ticketJson.optString("payload");
        ticket.ticketOrderLines = ticketJson.optString("ticket_order_lines", "");

        ticket.internalState = internalValidationState;

        ticket.productId = ticketJson.optInt("product_id");

        ticket.typeCode = ticketJson.optString("type_code");
        ticket.sign = ticketJson.optString("sign");
        ticket.roundTrip = ticketJson.optInt("roundtrip");
        ticket.counter = ticketJson.optInt("counter");
        ticket.lineId = ticketJson.optInt("line_id");

        String purchase = ticketJson.optString("purchase_type");
        String type;
        // Any other value, including a missing key, maps to "WEB"; "Mobile" or "MOBILE" map to
        // "MOBIL".
        if (purchase.equalsIgnoreCase("mobile")) {
            type = "MOBIL";
        } else {
            type = "WEB";
        }
        ticket.purchaseType = type;

        // Internal states: 0 valid, 1 activated, 2 expired
        if (2 == internalValidationState) {
            // Expired is set first, so internalState becomes 2; setTicketActivated(1) then leaves
            // it at 2 because ticketExpired is already 1.
            ticket.setTicketExpired(1);
            ticket.setTicketActivated(1);
        } else if (1 == internalValidationState) {
            // On a new Ticket ticketExpired is still 0, so setTicketActivated(1) sets
            // internalState to 1.
            ticket.setTicketActivated(1);
            ticket.setTicketExpired(0);
        } else {
            // Neither setter writes state 0, so for 0 or any other value internalState stays
            // exactly as assigned above, with both flags at 0.
            ticket.setTicketActivated(0);
            ticket.setTicketExpired(0);
        }

        String json = ticketJson.optString("active_expiration_time", "");

        if (!StringUtils.isEmpty(json)) {
            // The texts "false" and "null", in any case, count as no time, and
            // activeExpirationTime stays null.
            if (!json.equalsIgnoreCase("false") && !json.equalsIgnoreCase("null")) {
                // formatDateTime returns "" when it cannot read the time, so the field may end up
                // as "" instead of null.
                json = formatDateTime(json);
                ticket.activeExpirationTime = json;
            }
        }
        return ticket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must mirror the Parcel constructor field for field; the boolean used is written as 1 or
        // 0 because it is read back with readInt.
        out.writeInt(ticketId);
        out.writeString(creationTime);
        out.writeString(publicKey);
        out.writeString(userId);
        out.writeString(activationTime);
        out.writeString(hash);
        out.writeInt(price);
        out.writeFloat(tax);
        out.writeInt(fromZoneId);
        out.writeInt(toZoneId);
        out.writeInt(fromBusStopId);
        out.writeInt(toBusStopId);
        out.writeString(payload);
        out.writeString(ticketOrderLines);
        out.writeString(fromBusStopName);
        out.writeString(toBusStopName);
        out.writeLong(startTimestamp);
        out.writeLong(endTimestamp);
        out.writeInt(online);
        out.writeString(deviceHash);
        out.writeInt(ticketActivated);
        out.writeInt(ticketExpired);
        out.writeInt(used ? 1 : 0);
        out.writeInt(lastState);
        out.writeInt(sentState);
        out.writeInt(syncState);
        out.writeInt(internalState);
        out.writeInt(productId);
        out.writeString(typeCode);
        out.writeInt(lineId);
        out.writeInt(routeId);
        out.writeInt(valid);
        out.writeInt(active);
        out.writeString(sign);
        out.writeInt(roundTrip);
        out.writeLong(counter);
        out.writeString(activeExpirationTime);
        out.writeString(purchaseType);
    }

    /**
     * Parcelable entry point; TicketDataContainer also uses it to read the ticket embedded in its
     * own Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TicketCreator();

    public String getActivationTime() {
        return activationTime;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public String getFromBusStopName() {
        return fromBusStopName;
    }

    public String getToBusStopName() {
        return toBusStopName;
    }

    public String getFromZoneIdString() {
        return String.valueOf(fromZoneId);
    }

    public String getToZoneIdString() {
        return String.valueOf(toZoneId);
    }

    public int getFromBusStopId() {
        return fromBusStopId;
    }

    public int getToBusStopId() {
        return toBusStopId;
    }

    public ArrayList<Fee> getFees() {
        return fees;
    }

    public void setFees(ArrayList<Fee> fees) {
        this.fees = fees;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setActiveExpirationTime(String activeTime) {
        this.activeExpirationTime = activeTime;
    }

    public int getPrice() {
        return price;
    }

    public int getInternalState() {
        return internalState;
    }

    public void setInternalState(int state) {
        this.internalState = state;
    }

    /**
     * Setting 1 forces internalState to 2. Setting 0 changes only the flag, so un-expiring a
     * ticket does not by itself restore an earlier state.
     */
    public void setTicketExpired(int ticketExpired) {
        if (1 == ticketExpired) {
            this.setInternalState(2);
        }
        this.ticketExpired = ticketExpired;
    }

    public int getTicketExpired() {
        return this.ticketExpired;
    }

    /**
     * Moves internalState to 1 only when the ticket is not marked expired; setting 0 changes only
     * the flag.
     */
    public void setTicketActivated(int ticketActivated) {
        if (1 == ticketActivated && 0 == this.ticketExpired) {
            this.setInternalState(1);
        }
        this.ticketActivated = ticketActivated;
    }

    public int getTicketActivated() {
        return this.ticketActivated;
    }

    /**
     * Replaces hash with the SHA-1 hex digest of a fixed prefix joined to the current time in
     * milliseconds plus one, so the value depends only on the clock.
     */
    public void generateHash() {
        long time = System.currentTimeMillis();
        this.hash = DigestUtils.shaHex("mobileticket" + ++time);
    }

    /**
     * activationTime is stored as given. getValidityCalendar later parses it with
     * DateUtils.DATE_TIME_SECOND_FORMAT and isValidNow with DATE_HOUR_MINUTE_FORMAT. The whole
     * ticket, not just the changed fields, is written to the row whose id matches ticketId.
     */
    public void activate(Context context, String activationTime) {
        NetworkUtils.isConnected(context);
        setTicketActivated(1);
        setTicketExpired(0);
        // Needed because setTicketActivated(1) leaves a ticket that was marked expired at state 2,
        // and setTicketExpired(0) does not restore it; this forces state 1 in every case.
        internalState = 1;

        setActivationTime(activationTime);
        ContentValues values = TicketQueries.toContentValues(this);
        context.getContentResolver().update(TicketTable.contentUri, values,
                TicketQueries.wsIdSelection, new String[] {
                        Integer.toString(ticketId)
                });
    }

    public void expire(Context context) {
        // Ticket has expired, payload should be deleted
        setTicketExpired(1);
        // Assigned directly, bypassing setTicketActivated, so internalState is not touched until
        // the next line.
        ticketActivated = 0;
        setInternalState(2);

        // Cleared before toContentValues so the stored row loses the payload too, not only this
        // object.
        payload = null;
        ContentValues values = TicketQueries.toContentValues(this);
        context.getContentResolver().update(TicketTable.contentUri, values,
                TicketQueries.wsIdSelection, new String[] {
                        Integer.toString(ticketId)
                });
    }

    /**
     * Every listed checked exception and any RuntimeException is logged at debug level under the
     * tag className + "-Decrypt", and null is returned, so callers must handle null. Errors are
     * not caught.
     */
    public Payload decryptPayload(Context context, String className) {
        Payload result = null;
        try {
            result = PayloadFactory.createPayload(context, this);
        } catch (InvalidKeyException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (InvalidKeySpecException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (NoSuchProviderException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (JSONException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (IOException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.d(className + "-Decrypt", "Decrypt failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns "" for empty input and also when parseTimeToday cannot read the text; otherwise the
     * parsed calendar is printed as date plus hours and minutes, the text getValidityCalendar
     * later parses as the active expiration time.
     */
    public static String formatDateTime(String dateString) {
        String output = "";
        if (StringUtils.isEmpty(dateString)) {
            return output;
        }

        Calendar day = null;
        try {
            day = DateUtils.parseTimeToday(dateString);
            output = DateFormat
                    .format("yyyy-MM-dd kk:mm", day).toString();
        } catch (NullPointerException e) {
            // parseTimeToday gives null for a time it cannot read
        }
        return output;
    }

    /**
     * Checks only the start of validity. In state 0 it returns false while now is before
     * creationTime, in state 1 while now is before activationTime, and in state 2 or any other
     * state it returns true. A time that will not parse throws ParseException to the caller.
     */
    public boolean isValidNow() throws ParseException {
        Calendar cal = Calendar.getInstance();
        if (getInternalState() == 0) {
            Calendar creationDate = Calendar.getInstance();
            creationDate.setTime(DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(creationTime));
            if (cal.before(creationDate)) {
                return false;
            }
        } else if (getInternalState() == 1) {
            Calendar activationDate = Calendar.getInstance();
            activationDate.setTime(DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(activationTime));
            if (cal.before(activationDate)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns when the ticket stops being valid, or null if its start time cannot be parsed. The
     * start is the activation time in states 1 and 2 and the creation time otherwise, parsed with
     * DATE_TIME_SECOND_FORMAT. Example: activation 12:00:00 with active 3600 and active expiration
     * 12:30 gives 1800 seconds left, so active is lowered to 1800 and the result is 12:30. This
     * may change the passed ticket and, with writeToDb, its stored row.
     */
    public static Calendar getValidityCalendar(Context context, Ticket ticket,
            boolean cancelActivityOnError, boolean writeToDb, boolean useCurrentTimeAsActivation) {
        boolean errorParcingDate = false;

        Calendar validUntil;

        int state = ticket.getInternalState();
        // Treats the ticket as activated this instant, so the activation branch runs with the
        // current time as the start, whatever the stored state is.
        if (useCurrentTimeAsActivation) {
            state = 1;
        }

        Date creationDate = null;
        try {

            if (state == 1 || state == 2) {
                if (useCurrentTimeAsActivation) {
                    creationDate = new Date();
                } else {
                    creationDate = DateUtils.DATE_TIME_SECOND_FORMAT
                            .parse(ticket.getActivationTime());
                }
            } else {
                creationDate = DateUtils.DATE_TIME_SECOND_FORMAT.parse(ticket.getCreationTime());
            }

        } catch (ParseException e) {
            // In state 2 the failure is silent: no toast and no finish, but the method still
            // returns null.
            if (state != 2) {
                ToastHelper.showToast(
                        context,
                        context.getString(R.string.title_general_error),
                        context.getString(R.string.dialog_error_application_security_error_message),
                        context.getResources().getDrawable(R.drawable.ic_warning));
                // The cast requires context to be an Activity whenever cancelActivityOnError is
                // true.
                if (cancelActivityOnError) {
                    ((Activity)context).finish();
                }
            }
            errorParcingDate = true;
        }

        if (!errorParcingDate) {
            Calendar creation = Calendar.getInstance();
            creation.setTime(creationDate);

            if (state == 1 || state == 2) {
                String endTime = ticket.activeExpirationTime;

                if (!StringUtils.isEmpty(endTime)) {
                    // Limit the active period to the active expiration time
                    Calendar until = Calendar.getInstance();
                    try {
                        until.setTime(DateUtils.DATE_TIME_MINUTE_FORMAT.parse(endTime));
                        // The gap between expiration and start, in whole seconds. An expiration
                        // earlier than the start gives a negative count, which is smaller than any
                        // non-negative active and so replaces it.
                        int validSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(until
                                .getTimeInMillis() - creation.getTimeInMillis());
                        // Check if the valid period is less than the server side
                        // activation time
                        if (validSeconds < ticket.active) {
                            // Override the activation time to be valid
                            ticket.active = validSeconds;
                            // Without writeToDb only this object carries the lowered active; the
                            // stored row keeps the old value.
                            if (writeToDb) {
                                ContentValues values = TicketQueries.toContentValues(ticket);
                                context.getContentResolver().update(TicketTable.contentUri, values,
                                        TicketQueries.wsIdSelection, new String[] {
                                            Integer.toString(ticket.ticketId)
                                        });
                            }
                        }
                    } catch (ParseException e) {
                        // Ignore broken active activation time
                    }
                }

                // Uses active as it stands after any lowering above.
                validUntil = DateUtils.addSeconds(creation, ticket.getActive());
            } else {
                validUntil = DateUtils.addSeconds(creation, ticket.getValid());
            }
        } else {
            validUntil = null;
        }
        return validUntil;
    }

    /**
     * One "label: value" line per field for logging. payload, sign, tax, the zone ids,
     * purchaseType, fees and the private sync fields are not included.
     */
    @Override
    public String toString() {
        String output = "";
        output += "user_id: " + userId + "\n";
        output += "Device hash: " + deviceHash + "\n";
        output += "ticket_id: " + ticketId + "\n";
        output += "public_key: " + publicKey + "\n";
        output += "Activation: " + activationTime + "\n";
        output += "Active: " + active + "\n";
        output += "valid: " + valid + "\n";
        output += "Counter: " + counter + "\n";
        output += "Creation: " + creationTime + "\n";
        output += "From bus stop name: " + fromBusStopName + "\n";
        output += "From bus stop id: " + fromBusStopId + "\n";
        output += "To bus stop name: " + toBusStopName + "\n";
        output += "To bus stop id: " + toBusStopId + "\n";
        output += "hash: " + hash + "\n";
        output += "internalCurrentState(0-valid,1-active,2-expired): " + internalState + "\n";
        output += "isRoundTrip: " + roundTrip + "\n";
        output += "isTicketActivated: " + ticketActivated + "\n";
        output += "isTicketExpired: " + ticketExpired + "\n";
        output += "product_id: " + productId + "\n";
        output += "line_id: " + lineId + "\n";
        output += "route_id: " + routeId + "\n";
        output += "type_code: " + typeCode + "\n";
        output += "price: " + price + "\n";
        output += "ticket_is_online: " + online + "\n";
        output += "ticket_order_lines: " + ticketOrderLines + "\n";
        output += "ticket_active_expiration_time: " + activeExpirationTime + "\n";
        return output;
    }
}
